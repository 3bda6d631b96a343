/*
 * Collects feedback text and an optional contact, joins them into one message and sends it with an
 * asynchronous FeedBackRequest. A submit click validates the text, starts the request and hides
 * the keyboard. The reply arrives in OnRecivedData, which accepts it only from the request it
 * started and passes the success flag to finishSendFeedBack. The keyboard is shown shortly after
 * each resume and hidden on pause.
 */
package com.qihoo.video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.FeedBackRequest;
import com.qihoo.video.model.Feedback;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户反馈界面
 */
public class FeedbackActivity extends CustomActivity implements
		AsyncRequest.OnRecivedDataListener, CustomActivity.OnRightButtonClickListener,
		View.OnClickListener {

	private EditText feedbackContent = null;// 反馈内容
	private EditText feedbackContact = null;// 反馈联系方式
	private Button submitBtn = null; // 提交反馈
	/**
	 * The request in flight, or null. It is compared by identity to ignore replies from any other
	 * request and is cleared once its reply arrives.
	 */
	private FeedBackRequest feedBackRequest = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		
		feedbackContent = (EditText) findViewById(R.id.feedback_content);
		feedbackContact = (EditText) findViewById(R.id.feedback_contact);
		submitBtn = (Button) findViewById(R.id.feedback_submitBtn);
		submitBtn.setOnClickListener(this);
		String info = getString(R.string.user_feedback_msg);
		setTitle(info);
		clickListener = this;
	}

	@Override
	protected void onPause() {
		// Hides the keyboard before the base class pauses.
		feedbackContent.setFocusable(true);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(feedbackContent.getWindowToken(), 0);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		feedbackContent.requestFocus();
		
		// Shows the keyboard 300 ms later on a Timer background thread rather than at once; a new
		// Timer is created on every resume.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(FeedbackActivity.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(feedbackContent, InputMethodManager.SHOW_FORCED);
			}
		}, 300);
	}

	/**
	 * 提供反馈信息后处理 ret - 反馈信息是否提交成功
	 */
	private void finishSendFeedBack(boolean ret) {
		// Either way the screen closes: success closes it directly, and failure closes it when the
		// dialog is confirmed or cancelled.
		if (ret) {// 提交成功
			// 给了 Toast 提示
			Toast.makeText(this, R.string.user_feedback_sucess,
					Toast.LENGTH_SHORT).show();
			finish();
		} else {// 提交失败，弹出对话框
			String name = getResources().getString(
					R.string.user_feedback_faild);
			String titleStr = getResources().getString(
					R.string.popup_common_title);
			String buttonStr = getResources().getString(
					com.qihoo.video.user.R.string.common_ok);
			new AlertDialog.Builder(FeedbackActivity.this)
					.setTitle(titleStr)
					.setMessage(name)
					.setPositiveButton(buttonStr,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					}).show();
		}
	}

	@Override
	public void OnRecivedData(AsyncRequest request, Object data) {
		// Data that is null or not a Boolean produces no message, but the request is still
		// cleared.
		if (this.feedBackRequest == request) {
			if (data != null && data instanceof Boolean) {
				boolean ret = (Boolean) data;
				finishSendFeedBack(ret);
			}
			this.feedBackRequest = null;
		}
	}

	@Override
	public void onFirstButtonClick() {
		
	}

	@Override
	public void onSecondButtonClick() {
		
	}
	
	private void submit(View v){
		String msg = feedbackContent.getText().toString().trim();
		// Because of trim, whitespace-only text counts as empty and nothing is sent.
		if (msg == null || msg.length() <= 0){// 用户反馈信息为空
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.user_feedback_empty),
					Toast.LENGTH_SHORT).show();
			return;
		}

		String tel = feedbackContact.getText().toString()
				.trim();// 获取联系方式
		// The contact is appended in brackets, so "no sound" with contact "12345" is sent as "no
		// sound[12345]".
		if (tel != null && tel.length() > 0) {
			msg += "[" + tel + "]";
		}
		Feedback feedback = new Feedback(FeedbackActivity.this, "", msg);

		String str = getResources().getString(
				R.string.Please_wait);
		String msgStr = getResources().getString(
				R.string.user_sending_feedback);
		// 向服务器发送用户反馈信息
		this.feedBackRequest = new FeedBackRequest(FeedbackActivity.this,
				str, msgStr);
		// The listener is set before executing, so the reply reaches OnRecivedData.
		this.feedBackRequest.setOnRecivedDataListener(this);
		feedBackRequest.executeOnPoolExecutor(feedback);

		// 关闭软键盘
		feedbackContent.requestFocus();
		// Hides the keyboard once the request has started.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(feedbackContent.getWindowToken(), 0);
	}

	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	public void onClick(View v) {
		submit(v);
	}
}
