/*
 * Shows an app's comments with a rating bar and a text box for writing one. Pages of comments are
 * requested through RequestSender with message code 5, and handleMessage fills the adapter from
 * each reply, then sets the footer to a load-more button or a message, or removes it. A code 6
 * reply cancels the progress dialog; on success it clears the text box and reloads the list
 * through loadNextPage. The adapter's loading flag keeps a second page request from starting while
 * one is pending.
 */
package com.renvelin.lbswm.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.welnelio.elocal.R;
import com.welnelio.elocal.ui.LoadingDialog;
import com.welnelio.elocal.ui.TitleView;
import com.renvelin.lbswm.api.ApiRequest;
import com.renvelin.lbswm.api.RequestSender;

public class AppCommentActivity extends AppBaseActivity {

	int maxCommentLength = 200;
	/**
	 * Stays -1 when the intent carries no app_id extra.
	 */
	int appId = -1;
	int pageSize = 25;

	private ListView commentListView;
	private CommentAdapter commentAdapter;
	private CommentFooterView footerView;
	RatingBar ratingBar;
	EditText commentEditText;
	private Button submitButton;
	LoadingDialog progressDialog;

	/**
	 * Skipped while the adapter is loading; the flag set here is cleared only at the end of the
	 * code 5 branch of handleMessage. With rows present the offset is the count minus one, so 25
	 * rows give 24; with none it stays 0.
	 */
	void loadComments(int page) {
		int offset = 0;
		if (!commentAdapter.isLoading()) {
			if (commentAdapter.hasItems()) {
				offset = commentAdapter.getCount() - 1;
			}
			footerView.setFooterVisible(true);
			footerView.showLoading();
			commentAdapter.setLoading(true);
			Bundle request = ApiRequest.buildCommentListRequest(this, appId, page, offset);
			RequestSender.send(this, handler, 5, request);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 5) {
			Bundle ret = msg.getData();
			Bundle result = ret.getBundle("body");
			if (result != null) {
				// The second argument is true when the adapter already held rows before this
				// reply.
				if (commentAdapter.hasItems()) {
					commentAdapter.addComments(result, true);
				} else {
					commentAdapter.addComments(result, false);
				}
			}

			// With rows, the footer shows load-more while the adapter reports more; otherwise it
			// is hidden and the footer kept in the list's tag is removed. A failed reply still
			// raises the error dialog, but with no rows only the no-comment message appears.
			if (commentAdapter.hasItems()) {
				if (commentAdapter.hasMore()) {
					footerView.showLoadMore();
				} else {
					footerView.setFooterVisible(false);
					if (commentListView != null) {
						CommentFooterView tfv = (CommentFooterView) commentListView.getTag();
						if (tfv != null) {
							commentListView.removeFooterView(tfv);
						}
					}
				}
				if (result == null) {
					String error = ApiRequest.getErrorMessage(ret);
					DialogUtils.showMessageDialog(this, error, null);
				}
			} else {
				footerView.showMessage(R.string.comment_activity_no_comment);
			}
			// Clearing the flag last lets the next loadComments call send a request.
			commentAdapter.setLoading(false);
		} else if (msg.what == 6) {
			progressDialog.cancel();
			Bundle ret = msg.getData();
			if (ApiRequest.isSuccess(ret)) {
				Toast.makeText(this, R.string.comment_activity_comment_ok, Toast.LENGTH_SHORT).show();
				if (commentEditText != null) {
					commentEditText.setText("");
				}
				loadNextPage();
			} else {
				String error = ApiRequest.getErrorMessage(ret);
				DialogUtils.showMessageDialog(this, error, new RetryClickListener(this));
			}
		}
	}

	/**
	 * The count is read before clear() is called, and the page argument is that count plus one, so
	 * 25 rows request page 26.
	 */
	private void loadNextPage() {
		if (!commentAdapter.isLoading()) {
			int offset = commentAdapter.getCount();
			commentAdapter.clear();
			loadComments(offset + 1);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loong_app_comment_activity);
		appId = getIntent().getIntExtra("app_id", -1);
		TitleView tv = (TitleView) findViewById(R.id.title_bar);
		tv.setTitleText(getString(R.string.comment_activity_my_comment));
		ratingBar = (RatingBar) findViewById(R.id.comment_ratingbar);
		commentEditText = (EditText) findViewById(R.id.comment_edittext);
		submitButton = (Button) findViewById(R.id.comment_submit_btn);
		submitButton.setOnClickListener(new SubmitClickListener(this));
		commentListView = (ListView) findViewById(R.id.comment_list);
		footerView = new CommentFooterView(this);
		footerView.setButtonOnClickListener(new LoadMoreClickListener(this));
		// The list's tag holds the footer so handleMessage can find and remove it; any footer
		// already tagged is removed first, leaving one footer attached.
		if (commentListView.getTag() != null) {
			commentListView.removeFooterView((CommentFooterView) commentListView.getTag());
		}
		// Added before setAdapter; the false argument makes the footer unselectable.
		commentListView.addFooterView(footerView, null, false);
		commentListView.setTag(footerView);
		commentAdapter = new CommentAdapter(this);
		commentListView.setAdapter(commentAdapter);
		progressDialog = new LoadingDialog(this);
		progressDialog.setMessage(getString(R.string.comment_activity_submitting));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		// The first request passes pageSize, 25, as the page argument.
		loadComments(pageSize);

	}

	public static void start(Context context, int appId) {
		Intent intent = new Intent(context, AppCommentActivity.class);
		intent.putExtra("app_id", appId);
		context.startActivity(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved under the same key as the intent extra read in onCreate.
		outState.putInt("app_id", appId);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

}
