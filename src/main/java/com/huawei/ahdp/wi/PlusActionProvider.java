/*
 * Supplies an action-bar item whose submenu holds one change-password entry. Tapping that entry
 * posts MSG_MODIFYPWD_CLICKED to a static Handler, which setHandler can replace.
 */
package com.huawei.ahdp.wi;

import android.content.Context;
import android.os.Handler;
import android.view.ActionProvider;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.SubMenu;
import android.view.View;

import com.huawei.cloud.R;

public class PlusActionProvider extends ActionProvider {

    private Context context;

    /**
     * Shared by all instances; the default is bound to the looper of the thread that loads the
     * class, and setHandler replaces it for every provider.
     */
    static Handler mHandler = new Handler();

    public PlusActionProvider(Context context)
    {
        super(context);
        this.context = context;
    }

    public static void setHandler(Handler handler)
    {
        mHandler = handler;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu)
    {
        // The submenu is prepared again each time it opens; clearing it first stops the entry from
        // being added twice.
        subMenu.clear();

        subMenu.add(context.getString(R.string.modify_pwd_menu)).setOnMenuItemClickListener(
                new OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        mHandler.obtainMessage(CONTROLDOMAIN_ACTIVITY.MSG_MODIFYPWD_CLICKED).sendToTarget();
                        return true;
                    }
                });
    }

    @Override
    public boolean hasSubMenu()
    {
        // Returning true makes the framework call onPrepareSubMenu instead of treating the item as
        // a plain button.
        return true;
        
    }

    @Override
    public View onCreateActionView()
    {
        return null;
    }
}
