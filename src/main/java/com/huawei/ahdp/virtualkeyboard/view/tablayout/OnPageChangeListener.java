package com.huawei.ahdp.virtualkeyboard.view.tablayout;

/**
 * Page changes of the ViewPager behind a {@link TabLayout}, passed on after the tabs are updated.
 */
public interface OnPageChangeListener {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
