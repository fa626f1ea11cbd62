package unnamed;

public final class MessageBuilder extends d63
    implements s83 {
  public MessageBuilder() {
    super(MessageData.getDefaultInstance());
  }

  /**
   * The marker is ignored, so this matches the no-argument constructor.
   */
  public MessageBuilder(ov2 marker) {
    this();
  }

  public final MessageBuilder setTimeMillis(long value) {
    // q() runs before each write to n. The setters return this so calls can be chained.
    q();
    MessageData.setTimeMillis((MessageData) n, value);
    return this;
  }

  public final MessageBuilder setCount(int value) {
    q();
    MessageData.setCount((MessageData) n, value);
    return this;
  }
}
