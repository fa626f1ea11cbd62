package unnamed;

public class DelegationResult {
	@JsonField("CreateDelegationResult")
	@Ignored
	private String value = "";

	public String getValue() {
		return value;
	}
}
