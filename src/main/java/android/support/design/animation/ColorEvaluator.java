/*
 * Interpolates between two packed ARGB Integer colors for property animations through one shared
 * instance; both inputs must be Integer or the casts throw ClassCastException.
 */
package android.support.design.animation;

import android.animation.TypeEvaluator;

public class ColorEvaluator implements TypeEvaluator {
  private static final ColorEvaluator INSTANCE = new ColorEvaluator();
  
  public static ColorEvaluator getInstance() {
    return INSTANCE;
  }
  
  @Override
  public Object evaluate(float paramFloat, Object paramObject1, Object paramObject2) {
    int j = ((Integer)paramObject1).intValue();
    float f5 = (j >> 24 & 0xFF) / 255.0F;
    int k = ((Integer)paramObject2).intValue();
    // color channels are blended in linear space (gamma 2.2) and converted back
    float f1 = (float)Math.pow((j >> 16 & 0xFF) / 255.0F, 2.2D);
    float f2 = (float)Math.pow((j >> 8 & 0xFF) / 255.0F, 2.2D);
    float f3 = (float)Math.pow((j & 0xFF) / 255.0F, 2.2D);
    float f7 = (float)Math.pow((k >> 16 & 0xFF) / 255.0F, 2.2D);
    float f8 = (float)Math.pow((k >> 8 & 0xFF) / 255.0F, 2.2D);
    float f9 = (float)Math.pow((k & 0xFF) / 255.0F, 2.2D);
    // Example: black to white at fraction 0.5 gives a linear 0.5 per channel, and 0.5^(1/2.2) ×
    // 255 ≈ 186, brighter than the 128 a plain average would give.
    float f4 = (float)Math.pow((f7 - f1) * paramFloat + f1, 0.45454545454545453D) * 255.0F;
    float f6 = (float)Math.pow((f8 - f2) * paramFloat + f2, 0.45454545454545453D) * 255.0F;
    float f10 = (float)Math.pow((f9 - f3) * paramFloat + f3, 0.45454545454545453D) * 255.0F;
    // Alpha is mixed without the gamma step; shifting a value up to 255 into the top byte can set
    // the sign bit, which is how packed ARGB ints store opaque colors.
    int alpha = Math.round((((k >> 24 & 0xFF) / 255.0F - f5) * paramFloat + f5) * 255.0F) << 24;
    return Integer.valueOf(Math.round(f4) << 16 | alpha | Math.round(f6) << 8 | Math.round(f10));
  }
}
