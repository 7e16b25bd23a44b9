package com.huawei.ahdp.listeners;

import android.app.Activity;

import com.huawei.ahdp.model.HdpNatives;
import com.huawei.ahdp.session.EditTextView;
import com.huawei.ahdp.session.VmWindow;

public class VmTextInputListener implements EditTextView.TextInputListener
{
	private final VmWindow vmWindow;
	
	public VmTextInputListener(Activity activity)
	{
		vmWindow = (VmWindow)activity;
	}
	
	@Override
	public void onEditTextBackPressed()
	{
		vmWindow.showLogoutDialog();
	}

	@Override
	public void onCharTyped(char c)
	{
		// With the Unicode keyboard on and no modifier held, characters go as Unicode input.
		// Otherwise they go through the key mapper.
		if (vmWindow.isUnicodeKb())
		{
			if (vmWindow.getExtendKeyBarListener().isModifierDown())
			{
				vmWindow.getKeyboardMapper().sendChar(c);
			}
			else
			{
				// The cast sends one UTF-16 code unit per call.
				HdpNatives.nHdpInputInsertUnicode((short)c, 2);
			}
		}
		else
		{
			vmWindow.getKeyboardMapper().sendChar(c);
		}
		
		vmWindow.refreshControlCenter();
	}
}
