package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import com.google.android.material.resources.MaterialAttributes;

/** Convenience methods for resolving theme attribute colors. */
public class ThemeColors {

  /**
   * Scales the existing alpha instead of replacing it. For example, alpha 200 with alpha 128 gives
   * 200*128/255 = 100 (integer division).
   */
  public static int applyAlpha(int color, int alpha) {
    int originalAlpha = Color.alpha(color);
    return ColorUtils.setAlphaComponent(color, originalAlpha * alpha / 255);
  }

  /**
   * Checks whether the color is light, based on its luminance being above the middle point.
   *
   * @param color A color integer.
   * @return {@code true} if the color is light, {@code false} otherwise.
   */
  public static boolean isLightColor(int color) {
    // Transparent never counts as light, whatever ColorUtils.calculateLuminance returns.
    return color != Color.TRANSPARENT && ColorUtils.calculateLuminance(color) > 0.5d;
  }

  /**
   * Returns the resolved color attribute value from a context.
   *
   * @param context Context to resolve theme attribute.
   * @param attr The theme attribute.
   * @param defaultValue The default value returned if attribute cannot be resolved.
   */
  public static int resolveColor(Context context, int attr, int defaultValue) {
    TypedValue tv = MaterialAttributes.resolve(context, attr);
    // If the attribute cannot be resolved, the default is returned.
    return tv != null ? resolveTypedColor(context, tv) : defaultValue;
  }

  /**
   * Returns the resolved color attribute value from a context.
   *
   * @param context Context used to resolve the value.
   * @param index The theme attribute.
   * @param styleResName Text passed along to the attribute lookup.
   */
  public static int resolveColorFromStyle(Context context, int index,
      String styleResName) {
    // Material 1.2.1 has no resolveTypedValueOrThrow: resolveOrThrow throws if the attribute is
    // missing, then resolve returns its TypedValue.
    MaterialAttributes.resolveOrThrow(context, index, styleResName);
    return resolveTypedColor(context, MaterialAttributes.resolve(context, index));
  }

  /**
   * Returns the resolved color attribute from a {@link android.view.View}.
   *
   * @param view View to resolve theme attribute.
   * @param attr The theme attribute.
   */
  public static int resolveViewColor(View view, int attr) {
    // Same as above: resolveOrThrow throws if the attribute is missing, resolve gives the
    // TypedValue.
    MaterialAttributes.resolveOrThrow(view, attr);
    return resolveTypedColor(
        view.getContext(), MaterialAttributes.resolve(view.getContext(), attr));
  }

  /**
   * Returns the resolved color attribute from a {@link android.view.View}. Returns {@code
   * defaultValue} if the color cannot be resolved.
   *
   * @param view View to resolve theme attribute.
   * @param attr The theme attribute.
   * @param defaultValue The fallback color if the attribute cannot be resolved.
   */

  public static int resolveViewColorOr(View view, int attr, int defaultValue) {
    // Resolves through the view's context, so the default applies when the attribute is missing.
    return resolveColor(view.getContext(), attr, defaultValue);
  }

  /** Returns the resolved {@link ColorStateList} from a context. */

  public static ColorStateList resolveColorStateList(
      Context context, int attr, ColorStateList defaultList) {
    ColorStateList list = null;
    TypedValue tv = MaterialAttributes.resolve(context, attr);
    if (tv != null) {
      list = resolveTypedColorStateList(context, tv);
    }
    // The default is used when the attribute is missing or when resolution yields null.
    return list != null ? list : defaultList;
  }

  public static ColorStateList resolveTypedColorStateList(Context context, TypedValue tv) {
    // A nonzero resourceId means the attribute refers to a resource, resolved through
    // ContextCompat.getColorStateList. Otherwise data holds the literal color.
    if (tv.resourceId != 0) {
      return ContextCompat.getColorStateList(context, tv.resourceId);
    } else {
      return ColorStateList.valueOf(tv.data);
    }
  }

  public static int resolveTypedColor(Context context, TypedValue tv) {
    // Same rule as for state lists: a resource id is resolved through ContextCompat.getColor,
    // otherwise the literal data is used.
    return tv.resourceId != 0 ? ContextCompat.getColor(context, tv.resourceId) : tv.data;
  }

  /**
   * Blends a color with its background.
   *
   * @param color A color integer.
   * @param backgroundColor A color integer to blend the color with.
   * @return The blended color integer.
   */
  public static int blendColors(int color, int backgroundColor) {
    // ColorUtils.compositeColors takes the foreground first and the background second, so the
    // value named backgroundColor is composited over color here.
    return ColorUtils.compositeColors(backgroundColor, color);
  }

  /**
   * Blends a color with its background.
   *
   * @param color A color integer.
   * @param backgroundColor A color integer to blend the color with.
   * @param alphaRatio A float between 0 and 1 to set the alpha of the background color before
   *     blending.
   * @return The blended color integer with a set alpha.
   */
  public static int blendAlpha(int color, int backgroundColor, float alphaRatio) {
    // The background's own alpha is scaled by the ratio. For example, alpha 255 with ratio 0.5
    // rounds 127.5 to 128.
    int backgroundWithAlpha =
        ColorUtils.setAlphaComponent(
            backgroundColor, Math.round(Color.alpha(backgroundColor) * alphaRatio));
    return blendColors(color, backgroundWithAlpha);
  }

  /**
   * Blends color attributes from theme.
   *
   * <p>Colors for {@code colorAttr} and {@code backgroundColorAttr} should be resolvable from
   * {@code view}.
   *
   * @param view A view to get colors from
   * @param colorAttr An attr theme for a color to blend
   * @param backgroundAttr An attr theme of a color to blend with
   * @param backgroundAlphaRatio A ratio from 0 to 1 to set the alpha of background color
   * @return A blended color integer
   */
  public static int blendViewColors(
      View view, int colorAttr, int backgroundAttr, float backgroundAlphaRatio) {
    // Both attributes must resolve from the view, because no default is applied here.
    int color = resolveViewColor(view, colorAttr);
    int backgroundColor = resolveViewColor(view, backgroundAttr);
    return blendAlpha(color, backgroundColor, backgroundAlphaRatio);
  }
}
