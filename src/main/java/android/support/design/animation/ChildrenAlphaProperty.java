/*
 * Animatable float property that fades the current children of a ViewGroup together while the
 * group keeps its own alpha; the last value set is kept in a view tag so get can report it.
 */
package android.support.design.animation;

import android.support.design.R;
import android.util.Property;
import android.view.ViewGroup;

public class ChildrenAlphaProperty extends Property<ViewGroup, Float> {
  public static final Property<ViewGroup, Float> CHILDREN_ALPHA = new ChildrenAlphaProperty("childrenAlpha");
  
  private ChildrenAlphaProperty(String paramString) {
    super(Float.class, paramString);
  }
  
  @Override
  public Float get(ViewGroup paramViewGroup) {
    // No tag yet means the property was never set, so reading reports fully opaque 1.0.
    Float float_ = (Float)paramViewGroup.getTag(R.id.mtrl_internal_children_alpha_tag);
    float f = 1.0F;
    if (float_ != null)
      f = float_.floatValue(); 
    return Float.valueOf(f);
  }
  
  @Override
  public void set(ViewGroup paramViewGroup, Float paramFloat) {
    float f = paramFloat.floatValue();
    paramViewGroup.setTag(R.id.mtrl_internal_children_alpha_tag, Float.valueOf(f));
    int childCount = paramViewGroup.getChildCount();
    for (int i = 0; i < childCount; i++)
      paramViewGroup.getChildAt(i).setAlpha(f); 
  }
}
