package unnamed;

import java.text.DecimalFormat;

/**
 * Only the first size key/value pairs are printed. Slots past size in the arrays are ignored.
 */
public abstract class ValueSeries {
  public int size;
  public int [] keys = new int[10];
  public float [] values = new float[10];
  public Curve curve;
  public String label;

  public float interpolate(float x) {
    return (float) curve.evaluate(x, 0);
  }

  @Override
  public String toString() {
    String result = label;
    DecimalFormat nf = new DecimalFormat("##.##");
    for (int i = 0; i < size; i++) result += "[" + keys[i] + " , " + nf.format(values[i]) +"] ";
    return result;
  }
}
