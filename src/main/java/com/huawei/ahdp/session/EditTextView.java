/*
 * Captures text typed through an on-screen input method and turns it into key presses for the
 * remote session. Each text change is compared with the previously seen text in
 * dispatchTextChange. Characters that vanished become backspaces, sent either through SessionState
 * or as a DEL tap on the KeyboardMapper, and new characters before the cursor go to the
 * TextInputListener. Hardware keys skip the text and go straight to KeyboardMapper.sendKey.
 * BackspaceInputConnection catches a backspace on an empty field, which produces no text change.
 * The field should be emptied with clearText so that emptying it is not itself sent as backspaces.
 */
package com.huawei.ahdp.session;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import com.huawei.ahdp.model.KeyboardMapper;
import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.utils.Log;

public class EditTextView extends EditText {

	public EditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The key tables are initialised before the watcher is attached, so the mapper is ready
		// before any change can be dispatched.
		keyboardMapper = new KeyboardMapper();
		keyboardMapper.initKeyTables();

		addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable editable) {
				// Keeps the cursor at the end after every change, so new input is always appended
				// and compared from the end of the old text.
				setSelection(editable.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The cursor position is passed along because only characters before it are
				// reported as typed.
				dispatchTextChange(EditTextView.this, s.toString(),
						getSelectionStart());
			}
		});
	}

	/**
	 * Needed because a one-character backspace at position 0 has nothing to delete, so no text
	 * change fires. This wrapper sends that backspace to the session itself, then still passes the
	 * call on to the wrapped connection.
	 */
	private class BackspaceInputConnection
			extends InputConnectionWrapper
    {
	  public BackspaceInputConnection (InputConnection target, boolean mutable)
      {
        super (target, mutable);
      }
	  
	  @Override
	  public boolean deleteSurroundingText (int lengthBefore, int lengthAfter) 
	  {
	    if (lengthBefore == 1 && lengthAfter == 0) 
	    {
	      if (getSelectionStart () == 0) 
	      {
	        // Both flags must be set to go through SessionState.sendBackspace; otherwise a DEL key
	        // tap is synthesized on the mapper.
	        if(deleteViaSession && useSessionBackspace)
	        {
	        	SessionState.getInstance ().sendBackspace (1);
	        }
	        else
	        {
	        	keyboardMapper.tapKey (KeyEvent.KEYCODE_DEL);
	        }
	      }
	    }
	    
	    return super.deleteSurroundingText (lengthBefore, lengthAfter);
	  }
    }
	
	/**
	 * Finds the common prefix of old and new text, erases the rest of the old text and types the
	 * new characters up to the cursor. Example: lastText "hello", text "help", selection 4 gives
	 * start 3, then two backspaces for "lo", one typed 'p', and lastText becomes "help".
	 */
	static void dispatchTextChange (EditTextView view, String text, int selection)
    {
		// Set by clearText so that its own setText("") is skipped; the flag covers exactly one
		// change and is reset here.
		if (view.ignoreChange)
		{
			view.ignoreChange = false;
			return;
		}
	
		// The prefix scan is bounded by the shorter string so charAt stays in range on both.
		int len = view.lastText.length ();
	    if (text.length () < len) 
	    {
	      len = text.length ();
	    }
	    
	    int start = 0;
	    for (; start < len; ++start) 
	    {
	      if (text.charAt (start) != view.lastText.charAt (start))
	      {
	        break;
	      }
	    }

	    // Each old character after the common prefix costs one backspace, even when the new text
	    // merely replaces it.
	    for (int i = start; i < view.lastText.length (); ++i) 
	    {
	    	if(view.deleteViaSession && view.useSessionBackspace)
	    	{
	    		SessionState.getInstance ().sendBackspace (1);
	    	}
	    	else
	    	{
	    		view.keyboardMapper.tapKey (KeyEvent.KEYCODE_DEL);
	    	}
	    }
	    
	    // Characters after the cursor are not reported. After each character, the session is asked
	    // for requestCareInfo(0), whether or not a listener is set.
	    for (int i = start; i < selection; ++i)
	    {
	      if (view.listener != null)
	      {
	    	  view.listener.onCharTyped (text.charAt (i));
	      }
	      SessionState.getInstance ().requestCareInfo (0);
	    }

	    // Stored as the base for the next comparison.
	    view.lastText = text;
    }
	
	private KeyboardMapper keyboardMapper = null;
	public interface TextInputListener
    {
		public void onCharTyped (char c);
		public void onEditTextBackPressed ();
    }
	
	private TextInputListener listener = null;
	private String lastText = "";
	private boolean ignoreChange = false;
	
	/**
	 * Only enableDeleteViaSession sets this, and nothing here clears it; backspaces use the
	 * session only when setUseSessionBackspace(true) has also been called.
	 */
	private boolean deleteViaSession = false;
	private boolean useSessionBackspace = false;
	
	public void clearText ()
    {
	    this.ignoreChange = true;
	    this.setText ("");
	    this.lastText = "";
    }
	 
	public void setTextListener (TextInputListener listener)
	{
	    this.listener = listener;
	}
	
	public void setUseSessionBackspace (boolean useSessionBackspace)
	{
		this.useSessionBackspace = useSessionBackspace;
	}
	
	public void enableDeleteViaSession ()
	{
		this.deleteViaSession = true;
	}

	
	@Override
	public InputConnection onCreateInputConnection (EditorInfo outAttrs) 
	{
	    InputConnection conn = super.onCreateInputConnection (outAttrs);
	    // Every connection handed to the input method is wrapped, so empty-field backspaces are
	    // always caught.
	    return new BackspaceInputConnection (conn, true);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back from a source that is exactly a keyboard or a mouse returns false, so it is not
		// handled here. Any other back press tells the listener and then falls through, so the key
		// is also passed to sendKey.
		if (keyCode == KeyEvent.KEYCODE_BACK && this.listener != null) {
			if (event.getSource() == InputDevice.SOURCE_KEYBOARD
					|| event.getSource() == InputDevice.SOURCE_MOUSE) {
				Log.i("EditTextView", "SOURCE_MOUSE return");
				return false;
			}

			listener.onEditTextBackPressed();
		}

		// Volume keys are not handled here, so the system can still change the volume.
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))
			return false;

		/*
		 * 若当前非NUMLOCK模式，则对应 KEYCODE_NUMPAD_0~9(144 ~ 153) 及 KEYCODE_NUMPAD_DOT 无效
		 */
		if (!event.isNumLockOn()
				&& (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9 || keyCode == KeyEvent.KEYCODE_NUMPAD_DOT))
			return false;
		/*
		 * 若当前为NUMLOCK模式，则对应 KEYCODE_NUMPAD_DOT 应当用 KEYCODE_PERIOD 替代
		 */
		if (event.isNumLockOn() && (KeyEvent.KEYCODE_NUMPAD_DOT == keyCode)) {
			keyCode = KeyEvent.KEYCODE_PERIOD;
		}

		// Menu is swallowed without being sent, and every other key goes to sendKey. Returning
		// true in both cases keeps EditText from inserting the key as text.
		if (KeyEvent.KEYCODE_MENU == keyCode) {
		} else {
			if (keyboardMapper.sendKey(keyCode, 5)) {
				// we've sent a key event but we don't want to propagate it out
				// so return true
			}
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))
			return false;

		/*
		 * 若当前非NUMLOCK模式，则对应 KEYCODE_NUMPAD_0~9(144 ~ 153) 及 KEYCODE_NUMPAD_DOT 无效
		 */
		if (!event.isNumLockOn()
				&& (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9 || keyCode == KeyEvent.KEYCODE_NUMPAD_DOT))
			return false;
		/*
		 * 若当前为NUMLOCK模式，则对应 KEYCODE_NUMPAD_DOT 应当用 KEYCODE_PERIOD 替代
		 */
		if (event.isNumLockOn() && (KeyEvent.KEYCODE_NUMPAD_DOT == keyCode)) {
			keyCode = KeyEvent.KEYCODE_PERIOD;
		}

		if (KeyEvent.KEYCODE_MENU == keyCode) {
		} else {
			// The caret info request only follows a release that sendKey reports as sent.
			if (keyboardMapper.sendKey(keyCode, 6)) {
				// we've sent a key event but we don't want to propagate it out
				// so return true
				SessionState.getInstance().requestCareInfo(0);
			}
		}
		return true;
	}
}
