/*
 * Shows a strip of keyboard choices: a system button, a game button and up to three recent game
 * keyboards from the list passed in. The constructor fills the slots. onClick either sends a key
 * tap to the listener or asks HwVirtualKeyBoardManager to swap views. A keyboard opened from a
 * slot gets whichever listener is set at click time.
 */
package com.huawei.ahdp.virtualkeyboard.qwert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.ahdp.plugins.R;
import com.huawei.ahdp.virtualkeyboard.HwVirtualKeyBoardManager;
import com.huawei.ahdp.virtualkeyboard.OnVirtualKeyListener;
import com.huawei.ahdp.virtualkeyboard.data.GameKeyboard;
import com.huawei.ahdp.virtualkeyboard.game.GameKeyboardView;

import java.util.ArrayList;

/**
 * 键盘视图
 */
public class KeyboardItemView extends FrameLayout implements View.OnClickListener {

    private ArrayList<GameKeyboard> items;

    private TextView systemTv;
    private TextView gameTv;
    private TextView last1Tv;
    private TextView last2Tv;
    private TextView last3Tv;

    private TextView[] lastTvs;

    private OnVirtualKeyListener listener;

    public KeyboardItemView(Context context, final ArrayList<GameKeyboard> items) {
        super(context);
        this.items = items;
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.hw_qwert_keyboard_item_layout,
                this);
        systemTv = (TextView) findViewById(R.id.hw_system_kb_tv);
        gameTv = (TextView) findViewById(R.id.hw_game_kb_tv);
        last1Tv = (TextView)findViewById(R.id.hw_last1_kb_tv);
        last2Tv = (TextView)findViewById(R.id.hw_last2_kb_tv);
        last3Tv = (TextView)findViewById(R.id.hw_last3_kb_tv);

        systemTv.setOnClickListener(this);
        gameTv.setOnClickListener(this);
        last1Tv.setOnClickListener(this);
        last2Tv.setOnClickListener(this);
        last3Tv.setOnClickListener(this);

        // Slots fill in reverse view order, so item 0 goes to last3Tv, item 1 to last2Tv and item
        // 2 to last1Tv. onClick uses this same array, so a slot's index is also its item index.
        lastTvs = new TextView[]{last3Tv,last2Tv,last1Tv};

        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                // Only the first three items get a slot. Slots without an item keep the visibility
                // given in the layout.
                if (i>=lastTvs.length){
                    break;
                }
                lastTvs[i].setVisibility(VISIBLE);
                lastTvs[i].setText(items.get(i).getLocalizedName(getContext()));
            }
        }
    }

    public void setListener(OnVirtualKeyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hw_system_kb_tv) {
            if (listener!=null){
                // A down followed at once by an up makes this a single tap of code -1001.
                listener.onKeyDown(-1001);
                listener.onKeyUp(-1001);
            }
        } else if (v.getId() == R.id.hw_game_kb_tv) {
            HwVirtualKeyBoardManager.getInstance().hideQwertKeyboardView();
            HwVirtualKeyBoardManager.getInstance().showMainPage();
        } else {
            for (int i = 0; i < lastTvs.length; i++) {
                if (v.getId() == lastTvs[i].getId()) {
                    // Builds a new game keyboard for the clicked slot's item and gives it this
                    // view's listener. Official keyboards get edit mode 2, others get 1.
                    GameKeyboardView keyboardView = new GameKeyboardView(getContext());
                    keyboardView.setOnVirtualKeyListener(listener);
                    keyboardView.setKeyboardConfig(items.get(i));
                    keyboardView.switchEditMode(items.get(i).isOfficial() ? 2 : 1);

                    // The QWERTY view is hidden before the game keyboard is shown, and then the
                    // usage tip follows.
                    HwVirtualKeyBoardManager.getInstance().hideQwertKeyboardView();
                    HwVirtualKeyBoardManager.getInstance().showKeyBoard(keyboardView);
                    HwVirtualKeyBoardManager.getInstance().showUseKeyboardTip();
                }
            }
        }
    }
}
