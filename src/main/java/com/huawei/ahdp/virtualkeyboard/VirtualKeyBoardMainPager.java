/*
 * Shows a panel with two tabbed pages: the first lists keyboard categories, and clicking a
 * category replaces that list with the category's selectable keyboards; the second lists the
 * current user's keyboards. Database reads and deletes run on TaskExecutor threads through
 * KeyboardLocalDataSource, and their results come back to the UI thread as Message codes handled
 * by UiHandler, which holds the panel only weakly. The bar of operate buttons is switched among
 * three states by page changes, category clicks and the back button. Create, edit and use clicks
 * build a GameKeyboardView from the selected keyboard and hand it to HwVirtualKeyBoardManager in
 * place of this panel; the alpha button opens a popup that stores a key transparency value in
 * shared preferences.
 */
package com.huawei.ahdp.virtualkeyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IntDef;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.huawei.ahdp.plugins.R;
import com.huawei.ahdp.virtualkeyboard.adapter.BaseItemAdapter;
import com.huawei.ahdp.virtualkeyboard.adapter.CategoryAdapter;
import com.huawei.ahdp.virtualkeyboard.adapter.SelectableAdapter;
import com.huawei.ahdp.virtualkeyboard.data.Category;
import com.huawei.ahdp.virtualkeyboard.data.GameKeyboard;
import com.huawei.ahdp.virtualkeyboard.data.source.KeyboardDataSource;
import com.huawei.ahdp.virtualkeyboard.utils.TaskExecutor;
import com.huawei.ahdp.virtualkeyboard.data.source.local.KeyboardLocalDataSource;
import com.huawei.ahdp.virtualkeyboard.game.GameKeyboardView;
import com.huawei.ahdp.virtualkeyboard.view.DeleteConfirmDialog;
import com.huawei.ahdp.virtualkeyboard.view.KeyboardListView;
import com.huawei.ahdp.virtualkeyboard.view.StyledDialog;
import com.huawei.ahdp.virtualkeyboard.view.Toaster;
import com.huawei.ahdp.virtualkeyboard.view.tablayout.OnPageChangeListener;
import com.huawei.ahdp.virtualkeyboard.view.tablayout.TabLayout;
import com.huawei.ahdp.virtualkeyboard.view.tablayout.TabPagerAdapter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VirtualKeyBoardMainPager extends FrameLayout implements View.OnClickListener
{
    private static final String TAG = "vKeyBoardMain";

    /**
     * Message codes sent in Message.what from executor threads to UiHandler; the four codes must
     * stay distinct so handleMessage picks the right branch.
     */
    private static final int REFRESH_KEYBOARD_LIST_CODE = 5;

    private static final int DELETE_KEYBOARD_SUCCESS_CODE = 6;

    private static final int DELETE_KEYBOARD_FAIL_CODE = 7;

    private static final int REFRESH_MY_KEYBOARD_LIST_CODE = 8;

    /**
     * Capacity for both the page view list and the tab title list; titles and views are added in
     * the same order so tab i shows page i.
     */
    private static final int PAGER_LIST_SIZE = 2;

    /**
     * Page indexes used by onPageSelected; they match the order in which createPagerViews adds the
     * category list and then the user's list.
     */
    private static final int OFFICIAL_KEYBOARD_POSITION = 0;

    private static final int MY_KEYBOARD_POSITION = 1;

    /**
     * Stored in place of a progress of zero or less when the seek bar is released, so the saved
     * alpha value is never zero.
     */
    private static final int MIN_ALPHA_VALUE = 3;

    /**
     * Divisor that turns seek bar progress into a view alpha, e.g. progress 15 gives 15 / 100 =
     * 0.15.
     */
    private static final float DEFAULT_VALUE = 100.f;

    // 官方键盘列表界面
    private static final int OFFICIAL_CATEGORY_STATE = 2;

    // 官方键盘创建界面
    private static final int OFFICIAL_KEYBOARD_STATE = 3;

    // 我的键盘界面
    private static final int MY_KEYBOARD_STATE = 4;

    /**
     * Container of the use, edit and delete buttons for the user's keyboards;
     * showMyEditOperateButton looks those buttons up inside it.
     */
    private View mMyKeyboardOperateView;

    /**
     * Shown only while the first page lists one category's keyboards.
     */
    private View officialKeyboardOperateView;

    /**
     * Shown only while the first page lists categories.
     */
    private Button mOfficialCategoryCreateButton;

    private TabLayout mTabLayout;

    /**
     * Second page; it always keeps mMyKeyboardAdapter, unlike the first page whose adapter is
     * swapped.
     */
    private KeyboardListView mMyKeyboardListView;

    private ViewPager mViewPager;

    private TabPagerAdapter keyboardPagerAdapter;

    /**
     * Carries results from executor threads back to the UI thread, where adapters and views may be
     * touched.
     */
    private UiHandler mUiHandler;

    // 分类列表
    private KeyboardListView mCategoryListView;

    // 官方键盘列表
    private SelectableAdapter mOfficialKeyboardAdapter;
    // 我的键盘列表
    private SelectableAdapter mMyKeyboardAdapter;
    // 分类列表
    private CategoryAdapter categoryAdapter;

    /**
     * Written on an executor thread in initData and read on the UI thread by refreshUi after the
     * refresh message arrives.
     */
    private List<Category> mCategories;

    /**
     * Filled together with mCategories in initData; later refreshes put fresh lists into message
     * objects instead of this field.
     */
    private List<GameKeyboard> mMyGameKeyboards;

    private Context mContext;

    /**
     * Passed to every GameKeyboardView made in onClick, so it is read at click time.
     */
    private OnVirtualKeyListener mOnVirtualKeyListener;

    /**
     * Cast to KeyboardLocalDataSource at each use to reach the category and keyboard queries.
     */
    private KeyboardDataSource dataSource;

    /**
     * Deletes the keyboard selected on the second page once the user confirms, then refreshes that
     * page from the database.
     */
    private StyledDialog.OnConfirmListener mDeleteDialogListener = new StyledDialog.OnConfirmListener()
    {
        @Override
        public void onConfirm(StyledDialog dialog)
        {
            // The selection is read when the dialog is confirmed, on the UI thread.
            final GameKeyboard keyboard = mMyKeyboardAdapter.getSelectedItem();
            // The delete and the reload run off the UI thread; only a Message crosses back.
            TaskExecutor.getInstance().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    // This runs on the executor thread.
                    int rowCount = ((KeyboardLocalDataSource)dataSource).deleteKeyboard(keyboard);
                    // A positive row count counts as success; the user's keyboards are queried
                    // again so the handler gets the list as it now is rather than editing the old
                    // one.
                    if (rowCount > 0)
                    {
                        List<GameKeyboard> gameKeyboards =
                            ((KeyboardLocalDataSource)dataSource).getKeyboardsByUserId(HwVirtualKeyBoardManager.getInstance().getUserId());
                        Message msg = Message.obtain();
                        msg.what = DELETE_KEYBOARD_SUCCESS_CODE;
                        msg.obj = gameKeyboards;
                        mUiHandler.sendMessage(msg);
                    }
                    else
                    {
                        // No rows deleted; the handler gets only the failure code and no list.
                        mUiHandler.sendEmptyMessage(DELETE_KEYBOARD_FAIL_CODE);
                    }
                }
            });
        }

        // Cancelling leaves the selection and the list unchanged.
        public void onCancel(StyledDialog dialog)
        {

        }
    };

    /**
     * Tracks which official keyboard the create and use buttons of the first page will take.
     */
    private BaseItemAdapter.OnItemClickListener mOfficialKeyboardClickListener = new BaseItemAdapter.OnItemClickListener()
    {
        @Override
        public void onItemClick(View view, RecyclerView.ViewHolder holder, int position)
        {
            // The selection is stored in the adapter, and the full refresh redraws the old and new
            // highlighted rows.
            mOfficialKeyboardAdapter.setSelectedPosition(position);
            mOfficialKeyboardAdapter.notifyDataSetChanged();
        }
    };

    /**
     * 点击分类列表事件监听器
     */
    private BaseItemAdapter.OnItemClickListener mCategoryClickListener = new BaseItemAdapter.OnItemClickListener()
    {
        @Override
        public void onItemClick(View view, RecyclerView.ViewHolder holder, int position)
        {
            // A position with no category is ignored, leaving the list and buttons unchanged.
            Category category = categoryAdapter.getItem(position);
            if (category == null)
            {
                return;
            }
            // The category list view is reused: a new adapter for this category's keyboards
            // replaces the category adapter, so any earlier official selection is dropped, and the
            // back button or a return to page 0 puts categoryAdapter back.
            showOperateButtonView(OFFICIAL_KEYBOARD_STATE);
            mOfficialKeyboardAdapter = new SelectableAdapter(mContext, R.layout.category_item_layout, category.getGameKeyboards());
            mOfficialKeyboardAdapter.setOnItemClickListener(mOfficialKeyboardClickListener);
            mCategoryListView.setAdapter(mOfficialKeyboardAdapter);
        }
    };

    /**
     * Tracks which of the user's keyboards edit, use and delete act on.
     */
    private BaseItemAdapter.OnItemClickListener mMyKeyboardClickListener = new BaseItemAdapter.OnItemClickListener()
    {
        @Override
        public void onItemClick(View view, RecyclerView.ViewHolder holder, int position)
        {
            mMyKeyboardAdapter.setSelectedPosition(position);
            mMyKeyboardAdapter.notifyDataSetChanged();
        }
    };

    /**
     * viewPager页面滑动监听
     */
    private OnPageChangeListener mPagerChangeListener = new OnPageChangeListener()
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        @Override
        public void onPageSelected(int position)
        {
            // Selecting page 0 always restores the category adapter, since the page may still show
            // one category's keyboards.
            switch (position)
            {
                case OFFICIAL_KEYBOARD_POSITION:
                {
                    mCategoryListView.setAdapter(categoryAdapter);
                    showOperateButtonView(OFFICIAL_CATEGORY_STATE);
                    break;
                }
                case MY_KEYBOARD_POSITION:
                {
                    // Entering the second page also recomputes which of its buttons are visible.
                    showOperateButtonView(MY_KEYBOARD_STATE);
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
        }
    };

    /**
     * Order matters: the data source and handler must exist before initData posts work that uses
     * them, and initViews must build the adapters before the refresh message is handled, or
     * refreshUi returns early.
     */
    public VirtualKeyBoardMainPager(Context context)
    {
        super(context);
        dataSource = new KeyboardLocalDataSource(context);
        mUiHandler = new UiHandler(new WeakReference<>(this));
        initViews(context);
        initData();
    }

    /**
     * UI更新类
     */
    static class UiHandler extends Handler
    {
        /**
         * Weak so that a message still queued, or a background task, does not keep a removed panel
         * alive.
         */
        private WeakReference<VirtualKeyBoardMainPager> mMainPager;

        UiHandler(WeakReference<VirtualKeyBoardMainPager> mainPager)
        {
            mMainPager = mainPager;
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // 更新UI的数据
                case REFRESH_KEYBOARD_LIST_CODE:
                {
                    refreshUi();
                    break;
                }
                case DELETE_KEYBOARD_SUCCESS_CODE:
                {
                    // The toast needs the panel's context; the list refresh below repeats its own
                    // null checks.
                    if (mMainPager != null && mMainPager.get() != null)
                    {
                        Toaster.makeText(mMainPager.get().mContext,
                            mMainPager.get().mContext.getResources().getString(R.string.hw_delete_success),
                            1).show();
                    }
                    // The message object carries the reloaded list of the user's keyboards.
                    refreshMyKeyboards(msg);
                    break;
                }
                case DELETE_KEYBOARD_FAIL_CODE:
                {
                    refreshByDeleteFail(msg);
                    break;
                }

                case REFRESH_MY_KEYBOARD_LIST_CODE:
                {
                    refreshMyKeyboards(msg);
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Shows a toast only when the panel and its context still exist; the message object is not
         * read.
         */
        private void refreshByDeleteFail(Message msg)
        {
            VirtualKeyBoardMainPager mainPager = mMainPager.get();
            if (mainPager == null || mainPager.mContext == null)
            {
                return;
            }
            Toaster.makeText(mainPager.mContext, mainPager.mContext.getResources().getString(R.string.hw_delete_success),
                1).show();
        }

        /**
         * Replaces the user's list with msg.obj, and when no item is selected selects the last
         * one; e.g. with three keyboards and none selected, position 2 is chosen, while an empty
         * list gives position -1.
         */
        private void refreshMyKeyboards(Message msg)
        {
            if (msg == null)
            {
                return;
            }
            @SuppressWarnings("unchecked")
            List<GameKeyboard> gameKeyboards = (List<GameKeyboard>) msg.obj;
            VirtualKeyBoardMainPager mainPager = mMainPager.get();
            // The panel may have been collected, or its adapters not yet built.
            if (mainPager == null || mainPager.mMyKeyboardAdapter == null)
            {
                return;
            }
            mainPager.mMyKeyboardAdapter.setItems(gameKeyboards);

            GameKeyboard selectedItem = mainPager.mMyKeyboardAdapter.getSelectedItem();
            if (selectedItem == null)
            {
                int count = mainPager.mMyKeyboardAdapter.getItemCount();
                mainPager.mMyKeyboardAdapter.setSelectedPosition(count - 1);
            }

            // Buttons are updated after the items so they reflect whether the new list is empty.
            mainPager.mMyKeyboardAdapter.notifyDataSetChanged();
            mainPager.showMyEditOperateButton();
        }

        /**
         * Applies the lists loaded by initData to both pages and updates the second page's
         * buttons.
         */
        private void refreshUi()
        {
            VirtualKeyBoardMainPager mainPager = mMainPager.get();
            if (mainPager == null || mainPager.categoryAdapter == null || mainPager.mMyKeyboardAdapter == null)
            {
                return;
            }

            mainPager.categoryAdapter.setItems(mainPager.mCategories);
            mainPager.categoryAdapter.notifyDataSetChanged();
            mainPager.mMyKeyboardAdapter.setItems(mainPager.mMyGameKeyboards);
            mainPager.mMyKeyboardAdapter.notifyDataSetChanged();
            mainPager.showMyEditOperateButton();
        }
    }

    /**
     * Builds both page lists with empty placeholder lists that are filled once initData's data
     * arrives; the returned order fixes the page positions.
     */
    private List<View> createPagerViews()
    {
        mCategoryListView = new KeyboardListView(mContext);
        categoryAdapter = new CategoryAdapter(mContext, R.layout.category_item_layout, new ArrayList<>(1));
        categoryAdapter.setOnItemClickListener(mCategoryClickListener);
        mCategoryListView.setAdapter(categoryAdapter);

        mMyKeyboardListView = new KeyboardListView(mContext);
        mMyKeyboardAdapter = new SelectableAdapter(mContext, R.layout.category_item_layout, new ArrayList<>(1));
        mMyKeyboardAdapter.setOnItemClickListener(mMyKeyboardClickListener);
        mMyKeyboardListView.setAdapter(mMyKeyboardAdapter);

        ArrayList<View> views = new ArrayList<>(PAGER_LIST_SIZE);
        views.add(mCategoryListView);
        views.add(mMyKeyboardListView);
        return views;
    }

    /**
     * Loads categories and the user's keyboards off the UI thread, then asks UiHandler to apply
     * them through refreshUi.
     */
    private void initData()
    {
        TaskExecutor.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                mCategories = ((KeyboardLocalDataSource)dataSource).getAllCategories();
                mMyGameKeyboards =
                    ((KeyboardLocalDataSource)dataSource).getKeyboardsByUserId(HwVirtualKeyBoardManager.getInstance().getUserId());
                mUiHandler.sendEmptyMessage(REFRESH_KEYBOARD_LIST_CODE);
            }
        });
    }

    /**
     * mContext is set first because createPagerViews and the title lookups use it.
     */
    private void initViews(Context context)
    {
        mContext = context;

        // Inflating with this panel as the root adds the layout directly as its child.
        LayoutInflater.from(context).inflate(R.layout.hw_virtual_keyboard_main, this);

        findViewById(R.id.official_keyboard_create_btn).setOnClickListener(this);
        findViewById(R.id.btn_back_keyboard).setOnClickListener(this);
        findViewById(R.id.official_category_create_btn).setOnClickListener(this);
        findViewById(R.id.official_keyboard_create_btn).setOnClickListener(this);
        findViewById(R.id.my_keyboard_create_btn).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        findViewById(R.id.btn_edit).setOnClickListener(this);
        findViewById(R.id.official_keyboard_use_btn).setOnClickListener(this);
        findViewById(R.id.my_keyboard_use_btn).setOnClickListener(this);
        findViewById(R.id.quit_btn).setOnClickListener(this);
        findViewById(R.id.alpha_btn).setOnClickListener(this);

        // The found views are kept in fields because showOperateButtonView toggles them on each
        // state change.
        mOfficialCategoryCreateButton = findViewById(R.id.official_category_create_btn);
        officialKeyboardOperateView = findViewById(R.id.official_keyboard_operate_layout);
        mMyKeyboardOperateView = findViewById(R.id.my_keyboard_operate_layout);

        mTabLayout = findViewById(R.id.stab);
        mViewPager = findViewById(R.id.hw_keyboard_vp);

        ArrayList<String> titles = new ArrayList<>(PAGER_LIST_SIZE);
        titles.add(mContext.getResources().getString(R.string.hw_keyboard_official));
        titles.add(mContext.getResources().getString(R.string.hw_keyboard_my));

        List<View> pagerViews = createPagerViews();
        keyboardPagerAdapter = new TabPagerAdapter(pagerViews);

        TabLayout.TabTitles tabTitles = new TabLayout.TabTitles();
        tabTitles.setTitles(titles);
        // Tab titles are bound to the pager before the pager gets its adapter; the two lists line
        // up by index.
        mTabLayout.setupWithViewPager(tabTitles, mViewPager);
        mViewPager.setAdapter(keyboardPagerAdapter);

        // The page listener goes on the tab layout, which reports page changes for the pager.
        mTabLayout.addOnPageChangeListener(mPagerChangeListener);
    }

    /**
     * Ids whose click builds a GameKeyboardView; onClick checks them only after the delete, back,
     * quit and alpha ids.
     */
    private boolean isAddKeyboard(int id)
    {
        return id == R.id.official_category_create_btn || id == R.id.my_keyboard_create_btn || id == R.id.btn_edit
            || id == R.id.official_keyboard_create_btn || id == R.id.my_keyboard_use_btn
            || id == R.id.official_keyboard_use_btn;
    }

    /**
     * Use, edit and delete all act on the selected keyboard, so they share one visibility derived
     * from whether the adapter holds any items.
     */
    private void showMyEditOperateButton()
    {
        Button useBtn = mMyKeyboardOperateView.findViewById(R.id.my_keyboard_use_btn);
        Button editBtn = mMyKeyboardOperateView.findViewById(R.id.btn_edit);
        Button deleteBtn = mMyKeyboardOperateView.findViewById(R.id.btn_delete);

        int visibility;
        // Use, edit and delete act on the selected keyboard, so they are hidden when the user has
        // no keyboards.
        if (mMyKeyboardAdapter.getItems() == null || mMyKeyboardAdapter.getItems().isEmpty())
        {
            visibility = GONE;
        }
        else
        {
            visibility = VISIBLE;
        }
        useBtn.setVisibility(visibility);
        editBtn.setVisibility(visibility);
        deleteBtn.setVisibility(visibility);
    }

    /**
     * Exactly one of the three button groups is visible for each state; any other value leaves
     * visibility as it is.
     */
    private void showOperateButtonView(@OperateButtonState int state)
    {
        switch (state)
        {
            case OFFICIAL_CATEGORY_STATE:
                mOfficialCategoryCreateButton.setVisibility(VISIBLE);
                officialKeyboardOperateView.setVisibility(GONE);
                mMyKeyboardOperateView.setVisibility(GONE);
                break;
            case OFFICIAL_KEYBOARD_STATE:
                officialKeyboardOperateView.setVisibility(VISIBLE);
                mMyKeyboardOperateView.setVisibility(GONE);
                mOfficialCategoryCreateButton.setVisibility(GONE);
                break;
            case MY_KEYBOARD_STATE:
                mMyKeyboardOperateView.setVisibility(VISIBLE);
                officialKeyboardOperateView.setVisibility(GONE);
                mOfficialCategoryCreateButton.setVisibility(GONE);
                // The second page's buttons also depend on whether the user has any keyboards.
                showMyEditOperateButton();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.btn_delete)
        {
            // The dialog's confirm listener performs the actual delete.
            new DeleteConfirmDialog(mContext, mDeleteDialogListener).show();
        }
        else if (id == R.id.btn_back_keyboard)
        {
            // Returns the first page from a category's keyboards to the category list.
            mCategoryListView.setAdapter(categoryAdapter);
            showOperateButtonView(OFFICIAL_CATEGORY_STATE);
        }
        else if (id == R.id.quit_btn)
        {
            // Closes this panel without opening a keyboard.
            HwVirtualKeyBoardManager.getInstance().removeMainPage();
        }
        else if (id == R.id.alpha_btn)
        {
            popupAlphaSetWindow();
        }
        else if (isAddKeyboard(id))
        {
            // Each create, edit or use click builds a new keyboard view with the current listener.
            GameKeyboardView gameKeyboardView = new GameKeyboardView(mContext);
            gameKeyboardView.setOnVirtualKeyListener(mOnVirtualKeyListener);
            if (id == R.id.btn_edit)
            {
                // Edit and official create load the selected keyboard with the same mode argument;
                // the use buttons pass different ones and also show the usage tip.
                gameKeyboardView.setKeyboardConfig(mMyKeyboardAdapter.getSelectedItem());
                gameKeyboardView.switchEditMode(3);
            }
            else if (id == R.id.official_keyboard_create_btn)
            {
                gameKeyboardView.setKeyboardConfig(mOfficialKeyboardAdapter.getSelectedItem());
                gameKeyboardView.switchEditMode(3);
            }
            else if (id == R.id.my_keyboard_use_btn)
            {
                gameKeyboardView.setKeyboardConfig(mMyKeyboardAdapter.getSelectedItem());
                gameKeyboardView.switchEditMode(1);
                HwVirtualKeyBoardManager.getInstance().showUseKeyboardTip();
            }
            else if (id == R.id.official_keyboard_use_btn)
            {
                gameKeyboardView.setKeyboardConfig(mOfficialKeyboardAdapter.getSelectedItem());
                gameKeyboardView.switchEditMode(2);
                HwVirtualKeyBoardManager.getInstance().showUseKeyboardTip();
            }
            // The panel is removed before the keyboard view is shown, so the two are not displayed
            // together.
            HwVirtualKeyBoardManager.getInstance().removeMainPage();
            HwVirtualKeyBoardManager.getInstance().showKeyBoard(gameKeyboardView);
        }
    }

    /**
     * Opens a popup with a seek bar and a demo key; moving the bar previews the alpha on the key,
     * and releasing it stores the value.
     */
    private void popupAlphaSetWindow()
    {
        View acceptView = LayoutInflater.from(mContext).inflate(R.layout.hw_key_alpha_set_view, null);
        final PopupWindow popupWindow = HwVirtualKeyBoardManager.getInstance().showPopupWindow(acceptView, R.style.dialog_style);
        popupWindow.setOutsideTouchable(true);
        View cancelBtn = acceptView.findViewById(R.id.dialog_close_btn);
        cancelBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popupWindow.dismiss();
            }
        });

        SeekBar seekBar = acceptView.findViewById(R.id.seekBar);
        SharedPreferences config = mContext.getSharedPreferences("virtual_key_config", Context.MODE_PRIVATE);
        // With nothing stored, 15 is used, so the demo key starts at alpha 0.15.
        int value = config.getInt("key_alpha_value", 15);
        seekBar.setProgress(value);
        final View key = acceptView.findViewById(R.id.show_demo_btn);
        key.setAlpha(value / DEFAULT_VALUE);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Only previews the alpha; nothing is saved while dragging.
                key.setAlpha(progress / DEFAULT_VALUE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Saved only when the touch ends; e.g. releasing at 0 stores 3, while the demo key
                // still shows alpha 0.
                int progress = seekBar.getProgress();
                if (progress <= 0)
                {
                    progress = MIN_ALPHA_VALUE;
                }
                SharedPreferences config1 = mContext.getSharedPreferences("virtual_key_config", Context.MODE_PRIVATE);
                config1.edit().putInt("key_alpha_value", progress).apply();
            }
        });
    }

    public void onDestroy()
    {

    }

    /**
     * 刷新我的键盘数据
     */
    public void refreshMyKeyboards()
    {
        // Reloads the user's keyboards on an executor thread and posts them to UiHandler, which
        // replaces the second page's list and may select its last item.
        TaskExecutor.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                List<GameKeyboard> gameKeyboards =
                    ((KeyboardLocalDataSource)dataSource).getKeyboardsByUserId(HwVirtualKeyBoardManager.getInstance().getUserId());
                Message msg = Message.obtain();
                msg.obj = gameKeyboards;
                msg.what = REFRESH_MY_KEYBOARD_LIST_CODE;
                mUiHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Stored only; the listener reaches keyboard views created by later clicks.
     */
    public void setVirtualKeyListener(OnVirtualKeyListener listener)
    {
        mOnVirtualKeyListener = listener;
    }

    /**
     * Source-only IntDef that lets lint limit showOperateButtonView arguments to the three state
     * constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({OFFICIAL_CATEGORY_STATE, OFFICIAL_KEYBOARD_STATE, MY_KEYBOARD_STATE})
    public @interface OperateButtonState
    {
    }
}
