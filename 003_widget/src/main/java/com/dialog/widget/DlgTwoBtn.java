/*
 * A two-button row, inflated from layout XML, that finds its cancel and confirm text views by id
 * and lets callers set each one's text, color and click listener.
 */
package com.dialog.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.splits.installer.R;

public class DlgTwoBtn extends LinearLayout{

	private TextView cancelButton;
	private TextView sureButton;

	public DlgTwoBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// The children are looked up only once inflation finishes, so calling any setter before
		// then dereferences a null field and throws.
		cancelButton = findViewById(R.id.dlg_two_btn_cancel);
		sureButton = findViewById(R.id.dlg_two_btn_sure);

	}

	public void setCancelText(CharSequence s){
		cancelButton.setText(s);
	}
	
	public void setSureText(CharSequence s){
		sureButton.setText(s);
	}
	
	public void setCancelColor(int color){
		cancelButton.setTextColor(color);
	}
	
	public void setSureColor(int color){
		sureButton.setTextColor(color);
	}
	
	public void setCancelClick(View.OnClickListener listener){
		cancelButton.setOnClickListener(listener);
	}
	
	public void setSureClick(View.OnClickListener listener){
		sureButton.setOnClickListener(listener);
	}
	
	
}
