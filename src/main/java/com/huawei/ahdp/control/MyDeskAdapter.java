/*
 * Feeds a list of VmModel desktops into a RecyclerView of cards. Each bind sizes the card from
 * screenWidth or screenHeight and marks the card that matches the activity's current HwCloudParam
 * as selected. It also picks an icon from the desktop's OS type and power state and attaches click
 * listeners for entering, shutting down and rebooting. The static shutDownDesk and rebootDesk
 * build JSON requests from the token held by the VmListManager singleton and send them with the
 * activity's session id. updateVmList replaces the shared list reference wholesale.
 */
package com.huawei.ahdp.control;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.ahdp.BaseAppCompatActivity;
import com.huawei.ahdp.core.R;
import com.huawei.ahdp.session.HwCloudParam;
import com.huawei.ahdp.utils.KmcEncrypter;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.wi.cs.VmModel;
import com.huawei.ahdp.wi.cs.WIInterface;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDeskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Must be a BaseAppCompatActivity, because binding and the static request helpers cast it.
     */
    Activity activity;
    /**
     * Chooses which card dimension is scaled: height in landscape, width in portrait.
     */
    boolean landscape;
    private ArrayList<VmModel> vmList;
    private LayoutInflater inflater;
    /**
     * Start at 0 and are read at bind time, so each card uses whatever values are present when it
     * is bound.
     */
    int screenWidth = 0;
    int screenHeight = 0;

    public MyDeskAdapter(Activity activity, ArrayList<VmModel> vmList, boolean landscape) {
        this.activity = activity;
        this.vmList = vmList;
        this.landscape = landscape;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getItemCount() {
        return vmList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (vmList == null || vmList.size() == 0 || activity == null) {
            return;
        }
        VmModel vmModel = vmList.get(position);
        // Entries without a name are left unbound; DeskClickListener also checks the name.
        if (vmModel == null || TextUtils.isEmpty(vmModel.getName())) {
            return;
        }

        DeskViewHolder deskViewHolder = (DeskViewHolder) holder;
        ViewGroup.LayoutParams p = deskViewHolder.rootLayout.getLayoutParams();
        deskViewHolder.rootLayout.measure(0, 0);
        // Sets two thirds of the screen along the scroll direction; for example, a 1080 px tall
        // landscape screen gives 720 px cards.
        if (landscape) {
            p.height = screenHeight * 2 / 3;
        } else {
            p.width = screenWidth * 2 / 3;
        }
        String sid = "";
        String vmName = "";
        HwCloudParam hwCloudParam = ((BaseAppCompatActivity)activity).getHwCloudParam();
        if (hwCloudParam != null) {
            sid = hwCloudParam.machineSid;
            vmName = hwCloudParam.vmName;
        }

        boolean isSelected;
        // Matches by sid when the session has one, otherwise by name. With no HwCloudParam both
        // values are empty, and since names are non-empty here, no card is selected.
        if (!TextUtils.isEmpty(sid)) {
            isSelected = vmModel.getSid().equals(sid);
        } else {
            isSelected = vmModel.getName().equals(vmName);
        }

        // A visible tag marks the selected card, and DeskClickListener ignores clicks on such
        // cards.
        if (isSelected) {
            deskViewHolder.tagView.setVisibility(View.VISIBLE);
            deskViewHolder.contentLayout.setBackground(activity.getDrawable(R.drawable.bg_my_desk_selected));
        } else {
            deskViewHolder.tagView.setVisibility(View.GONE);
            deskViewHolder.contentLayout.setBackground(activity.getDrawable(R.drawable.bg_my_desk_normal));
        }
        deskViewHolder.contentLayout.setAlpha(0.8f);

        // 点击(进入....)
        deskViewHolder.rootLayout.setOnClickListener(new ItemClickListener(this, position));

        // 点击关闭
        deskViewHolder.shutDownButton.setOnClickListener(new ShutdownClickListener(this, vmModel));

        // 点击重启
        deskViewHolder.rebootButton.setOnClickListener(new RestartClickListener(this, vmModel));

        // 进入桌面
        deskViewHolder.iconView.setOnClickListener(new DeskClickListener(this, vmModel, deskViewHolder));

        // A missing OS type is treated as Windows and a missing state as unregistered, so such a
        // desktop shows the Windows powered-off icon.
        String osType;
        if (!TextUtils.isEmpty(vmModel.getOsType())) {
            osType = vmModel.getOsType().toUpperCase();
        } else {
            osType = "WINDOWS";
        }

        String state;
        if (!TextUtils.isEmpty(vmModel.getState())) {
            state = vmModel.getState().toUpperCase();
        } else {
            state = "UNREGISTER";
        }

        // 图标显示逻辑
        if (!state.equals("REGISTERED") && !state.equals("CONNECTED") && !state.equals("DISCONNECTED")) {
            // 虚拟机处于关闭状态, 系统类型分别为 UOS 银河麒麟 WINDOWS LINUX
            if (osType.contains("UOS")) {
                // Only REGISTERED, CONNECTED and DISCONNECTED count as powered on. The OS checks
                // use contains in the order UOS, KYLIN, WINDOWS, LINUX, so the first match wins;
                // if none matches, no image is set on this bind.
                deskViewHolder.iconView.setImageResource(R.drawable.desktop_uos_close);
            } else if (osType.contains("KYLIN")) {
                deskViewHolder.iconView.setImageResource(R.drawable.desktop_kylin_close);
            } else if (osType.contains("WINDOWS")) {
                deskViewHolder.iconView.setImageResource(R.drawable.desktop_win_close);
            } else if (osType.contains("LINUX")) {
                deskViewHolder.iconView.setImageResource(R.drawable.desktop_linux_close);
            }
        } else {
            // 虚拟机处于开启状态, 系统类型分别为 UOS 银河麒麟 WINDOWS LINUX
            if (osType.contains("UOS")) {
                deskViewHolder.iconView.setImageResource(R.drawable.desktop_uos_good);
            } else if (osType.contains("KYLIN")) {
                deskViewHolder.iconView.setImageResource(R.drawable.desktop_kylin_good);
            } else if (osType.contains("WINDOWS")) {
                deskViewHolder.iconView.setImageResource(R.drawable.desktop_win_good);
            } else if (osType.contains("LINUX")) {
                deskViewHolder.iconView.setImageResource(R.drawable.desktop_linux_good);
            }
        }
        deskViewHolder.nameView.setText(vmModel.getName());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching because the RecyclerView adds the item view itself.
        // MeasureRunnable is posted to the view's queue, so it runs later rather than during
        // inflation.
        View view = inflater.inflate(R.layout.item_my_desk, parent, false);
        view.post(new MeasureRunnable(this, view));
        return new DeskViewHolder(view);
    }

    // 更新vmlist, 刷新
    public void updateVmList(ArrayList<VmModel> vmList) {
        // Keeps the given list itself, not a copy, and redraws every card.
        this.vmList = vmList;
        notifyDataSetChanged();
    }

    /**
     * Holds the child views of item_my_desk, looked up once per inflated item.
     */
    class DeskViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        RelativeLayout contentLayout;
        ImageView tagView;
        ImageView rebootButton;
        ImageView shutDownButton;
        ImageView iconView;
        TextView nameView;

        public DeskViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rl_root);
            contentLayout = itemView.findViewById(R.id.rl_content);
            tagView = itemView.findViewById(R.id.iv_tag);
            rebootButton = itemView.findViewById(R.id.iv_reboot);
            shutDownButton = itemView.findViewById(R.id.iv_shut_down);
            iconView = itemView.findViewById(R.id.iv_desk_icon);
            nameView = itemView.findViewById(R.id.tv_desk_name);
        }
    }

    /**
     * Sends a shutdown for the desktop's sid with the decrypted token. A null model sends nothing,
     * and a JSON error is only logged.
     */
    static void shutDownDesk(MyDeskAdapter adapter, VmModel vmModel, boolean isForceStop) {
        if (vmModel != null) {
            try {
                JSONObject shutDownDeskObject = new JSONObject();
                shutDownDeskObject.put("tokenId",
                        KmcEncrypter.decrypt(VmListManager.getInstance(adapter.activity).getToken()));
                shutDownDeskObject.put("sid", vmModel.getSid());
                shutDownDeskObject.put("isForceStop", isForceStop);
                WIInterface.shutDownVm(((BaseAppCompatActivity) (adapter.activity)).getSessionId(),
                        shutDownDeskObject.toString());
            } catch (org.json.JSONException err) {
                Log.w("MyDeskAdapter", "shutdown vm: " + vmModel.getName() + " exception: " + err.getMessage());
            }
        }
    }

    /**
     * Builds the same request as shutDownDesk, with isForceReboot in place of isForceStop, and
     * sends it through WIInterface.rebootVm.
     */
    static void rebootDesk(MyDeskAdapter adapter, VmModel vmModel, boolean isForceReboot) {
        if (vmModel != null) {
            try {
                JSONObject rebootDeskObject = new JSONObject();
                rebootDeskObject.put("tokenId",
                        KmcEncrypter.decrypt(VmListManager.getInstance(adapter.activity).getToken()));
                rebootDeskObject.put("sid", vmModel.getSid());
                rebootDeskObject.put("isForceReboot", isForceReboot);
                WIInterface.rebootVm(((BaseAppCompatActivity) (adapter.activity)).getSessionId(),
                        rebootDeskObject.toString());
            } catch (org.json.JSONException err) {
                Log.w("MyDeskAdapter", "Reboot vm: " + vmModel.getName() + " exception: " + err.getMessage());
            }
        }
    }
}
