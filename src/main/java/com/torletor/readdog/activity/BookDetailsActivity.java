/*
 * Shows one book's details. It reads the book id from the launching intent and builds a list whose
 * header holds the cover, metadata and tags, and whose two footers hold the comments and a
 * three-column "guess you like" grid. It then fetches the detail record and fills them in. Once
 * loaded, the shared book, firstChapter and likes fields feed onClick, which opens reading, adds
 * the book to the shelf, flips chapter order and refetches, pages suggestions three at a time, or
 * posts a comment through a dialog. Each request carries a ByKey made from the user id plus
 * ReadDogMD5.ByKey, hashed with MD5.
 */
package com.torletor.readdog.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.activity.base.BaseActivity;
import com.torletor.readdog.adapter.BookChapterAdapter;
import com.torletor.readdog.adapter.CommentAdapter;
import com.torletor.readdog.adapter.GuessYouLikeAdapter;
import com.torletor.readdog.entity.Book;
import com.torletor.readdog.entity.BookDetails;
import com.torletor.readdog.entity.CommentEntity;
import com.torletor.readdog.entity.GuessYouLike;
import com.torletor.readdog.entity.NovelEntity;
import com.torletor.readdog.networkaccess.RequestAccessUtils;
import com.torletor.readdog.ports.NetWorkResponse;
import com.torletor.readdog.ports.Y_NetWorkResponse;
import com.torletor.readdog.ports.Y_NetWorkSimpleResponse;
import com.torletor.readdog.utils.AppUtils;
import com.torletor.readdog.utils.DensityUtils;
import com.torletor.readdog.utils.PicLoadingUtils;
import com.torletor.readdog.utils.ReadDogMD5;
import com.torletor.readdog.widget.BlurringView;
import com.torletor.readdog.widget.ProgressDialog;
import com.torletor.readdog.widget.ScrollContainListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍详情
 *
 */
public class BookDetailsActivity extends BaseActivity
{
	/**
	 * Intent extra key for the book id; when the extra is absent, getIntExtra yields 0.
	 */
	public static final String BOOK_ID = "bookId";
	private GuessYouLikeAdapter   guessYouLikeAdapter;
	private BookChapterAdapter    bookChapterAdapter;
	private ListView              chapterListView;
	private Dialog                commentDialog;
	/**
	 * Chapter id of the first entry in the server's chapter list, captured before the max entry is
	 * inserted at index 0; openReadButton starts reading here.
	 */
	private int                   firstChapter;
	private int                   bookId;
	/**
	 * Set only when the detail request succeeds; the read, shelf, comment and all-chapter actions
	 * all read it.
	 */
	private Book                  book;
	private ProgressDialog        progressDialog;
	/**
	 * Full suggestion list, kept so the replace button can page through it.
	 */
	private List<GuessYouLike>    likes;
	/**
	 * Start of the next page of three suggestions in likes; changeReplace wraps it back to 0.
	 */
	private int                   replaceIndex;
	/**
	 * Current chapter order, toggled by chapterSortView; sortDown adds orderBy=0 to the chapter
	 * request.
	 */
	private ClickType             clickType;
	/**
	 * List header (cover and info), comment footer, and suggestion-grid footer, all inflated in
	 * initData.
	 */
	private View                  headView, footView, guessYouLikeFootView;
	
	@Override
	public void setContentView()
	{
		setContentView(R.layout.activity_book_details);
	}
	
	@Override
	public void initData()
	{
		// Kept on screen until the detail request ends; each of its three callbacks dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setBackgroundColor(R.color.white);
		progressDialog.show();
		bookId = getIntent().getIntExtra(BOOK_ID, 0);
		chapterListView = findViewById(R.id.chapterListView, false);
		findViewById(R.id.backUpPage).setOnClickListener(this);
		findViewById(R.id.bookShelf).setOnClickListener(this);
		findViewById(R.id.backHome).setOnClickListener(this);
		
		// Inflated without a parent because it is attached to chapterListView as a header below.
		headView = View.inflate(this, R.layout.adapter_bookdetails_header_layout, null);
		headView.findViewById(R.id.openReadButton).setOnClickListener(this);
		headView.findViewById(R.id.addBookShelfButton).setOnClickListener(this);
		headView.findViewById(R.id.chapterSortView).setOnClickListener(this);
		((BlurringView) headView.findViewById(R.id.blurringView)).setBlurredView(headView.findViewById(R.id.bookCoverBg));
		
		footView = View.inflate(this, R.layout.adapter_bookdetails_comments_foot_layout, null);
		footView.findViewById(R.id.commentView).setOnClickListener(this);
		footView.findViewById(R.id.readAllChapter).setOnClickListener(this);
		
		guessYouLikeFootView = View.inflate(this, R.layout.adapter_bookdetails_foot_layout, null);
		guessYouLikeFootView.findViewById(R.id.replaceView).setOnClickListener(this);
		
		if (guessYouLikeAdapter == null)
		{
			guessYouLikeAdapter = new GuessYouLikeAdapter();
		}
		((RecyclerView) guessYouLikeFootView.findViewById(R.id.recyclerView)).setLayoutManager(new GridLayoutManager(this, 3));
		((RecyclerView) guessYouLikeFootView.findViewById(R.id.recyclerView)).setAdapter(guessYouLikeAdapter);
		
		// Headers and footers are attached here, before setData calls setAdapter, which older
		// ListView versions require.
		chapterListView.addHeaderView(headView);
		chapterListView.addFooterView(footView);
		chapterListView.addFooterView(guessYouLikeFootView);
		// Starts ascending, which the sort label shows as "正序".
		clickType = ClickType.sortUp;
		// Asynchronous; the views fill in from the success callback.
		getData();
	}
	
	private void getData()
	{
		// Detail request for bookId, signed with the MD5 ByKey of the current user id.
		String url = "http://partner.readservice.example/api/BookDetail?userid=" + BaseApplication.userEntity.getUserId() + "&ByKey=" + ReadDogMD5.MD5Encode(BaseApplication.userEntity.getUserId() + ReadDogMD5.ByKey, "") + "&novelId=" + bookId;
		RequestAccessUtils.getData(url, new Y_NetWorkSimpleResponse<BookDetails>()
		{
			@Override
			public void successResponse(BookDetails object, JSONObject jsonObject)
			{
				// Stored before setData so the click handlers can use it as soon as the views
				// appear.
				book = object.getNovel();
				setData(object);
				progressDialog.dismiss();
			}
			
			@Override
			public void failResponse(JSONObject jsonObject)
			{
				showToast(jsonObject.toString());
				progressDialog.dismiss();
			}
			
			@Override
			public void endResponse()
			{
				// Also dismissing here closes the progress dialog whatever path the request ends
				// on.
				progressDialog.dismiss();
			}
			
		}, BookDetails.class);
	}
	
	private void setData(BookDetails bookDetails)
	{
		// The cover loads first into the background view behind the blur; invalidating on
		// completion makes the blur redraw from the new bitmap.
		PicLoadingUtils.displayImage(bookDetails.getNovel().getImgUrl(), (ImageView) headView.findViewById(R.id.bookCoverBg), new PicLoadingUtils.PicLoadingCallBack()
		{
			@Override
			public void onComplete(Bitmap bitmap)
			{
				headView.findViewById(R.id.blurringView).invalidate();
			}
			
			@Override
			public void onError(FailReason failReason)
			{
			
			}
		});
		PicLoadingUtils.displayImage(bookDetails.getNovel().getImgUrl(), (ImageView) headView.findViewById(R.id.bookCover));
		// An isRank of "yes" counts as already shelved: the button is disabled and relabelled.
		headView.findViewById(R.id.addBookShelfButton).setEnabled(!bookDetails.getNovel().getIsRank().equals("yes"));
		((TextView) headView.findViewById(R.id.addBookShelfButton)).setText(!bookDetails.getNovel().getIsRank().equals("yes") ? "＋ 加入书架" : "已加入书架");
		((TextView) headView.findViewById(R.id.bookName)).setText(bookDetails.getNovel().getTitle());
		((TextView) headView.findViewById(R.id.bookAuthor)).setText("作者：" + bookDetails.getNovel().getAuthor());
		((TextView) headView.findViewById(R.id.bookClass)).setText(bookDetails.getNovel().getClassName() + " | " + (bookDetails.getNovel().getUpdateStatus() == 0 ? "更新中" : "已完结"));
		((TextView) headView.findViewById(R.id.bookReadCount)).setText("阅读：" + bookDetails.getNovel().getReadCount() + "次 | 字数：" + bookDetails.getNovel().getWords());
		
		// Tags are comma-separated, so "a,b" gives two chips; clicking a chip opens
		// SearchBookActivity with that tag as bookName.
		for (String tag : bookDetails.getNovel().getTags().split(","))
		{
			TextView textView = new TextView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Margins are raw pixels, while the padding below is converted from dp.
			layoutParams.setMargins(10, 0, 10, 0);
			textView.setLayoutParams(layoutParams);
			textView.setPadding(DensityUtils.dp2px(4, this), DensityUtils.dp2px(2, this), DensityUtils.dp2px(4, this), DensityUtils.dp2px(2, this));
			textView.setTextSize(12);
			textView.setTextColor(Color.WHITE);
			textView.setBackgroundResource(R.drawable.tags_bg);
			textView.setText(tag);
			textView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Intent intent = new Intent(BookDetailsActivity.this, SearchBookActivity.class);
					intent.putExtra("bookName", tag);
					startActivity(intent);
				}
			});
			((LinearLayout) headView.findViewById(R.id.linearLayout)).addView(textView);
		}
		
		((TextView) headView.findViewById(R.id.detailsTextView)).setText(bookDetails.getNovel().getSummary());
		// Shows the first page from the argument directly, so it does not depend on likes being
		// set yet.
		changeReplace(bookDetails.getLikeList());
		likes = bookDetails.getLikeList();
		((ScrollContainListView) footView.findViewById(R.id.commentListView)).setAdapter(new CommentAdapter(this, bookDetails.getCommentList()));
		// Read before the insertion on the next line, which would otherwise shift the real first
		// chapter to index 1.
		firstChapter = bookDetails.getNovelList().get(0).getChapterid();
		// Puts the max entity at the top of the server's chapter list, changing that list in
		// place.
		bookDetails.getNovelList().add(0, bookDetails.getMaxEntity());
		// The chapter adapter is created once; later sort changes replace its rows via setData.
		if (bookChapterAdapter == null)
		{
			bookChapterAdapter = new BookChapterAdapter(this, bookDetails.getNovelList());
		}
		chapterListView.setAdapter(bookChapterAdapter);
	}
	
	/**
	 * Shows up to three items from replaceIndex, then advances. With seven items: 0 shows 0–2 and
	 * moves to 3; 3 shows 3–5 and moves to 6; 6 shows only item 6, since min(9, 7) is 7, and 6 < 4
	 * fails, so it wraps to 0.
	 */
	private void changeReplace(List<GuessYouLike> beans)
	{
		guessYouLikeAdapter.setNewData(beans.subList(replaceIndex, Math.min(replaceIndex + 3, beans.size())));
		if (replaceIndex < beans.size() - 3)
		{
			replaceIndex = replaceIndex + 3;
		}
		else
		{
			replaceIndex = 0;
		}
	}
	
	@Override
	public void initWidget()
	{
		// Grows the blur and background heights by the status bar height, so they reach up under
		// the status bar.
		int height = headView.findViewById(R.id.blurringView).getLayoutParams().height;
		int statusHeight = AppUtils.getStatusHeight(this);
		height += statusHeight;
		headView.findViewById(R.id.blurringView).getLayoutParams().height = height;
		headView.findViewById(R.id.bookCoverBg).getLayoutParams().height = height;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headView.findViewById(R.id.bookCover).getLayoutParams();
		// Cover top margin is 60dp plus the status bar height, keeping its place below the
		// enlarged header area.
		layoutParams.setMargins(DensityUtils.dp2px(20, this), DensityUtils.dp2px(60, this) + statusHeight, DensityUtils.dp2px(20, this), 0);
		// Padding pushes the top bar below the status bar by the same amount.
		findViewById(R.id.relativeLayout).setPadding(0, statusHeight, 0, 0);
	}
	
	@Override
	public boolean statusBarDarkMode()
	{
		return false;
	}
	
	@Override
	public void onClick(View view)
	{
		Intent intent;
		switch (view.getId())
		{
			case R.id.openReadButton:
				// A user id of 0 means no login, so the login page opens instead of the reader.
				if (BaseApplication.userEntity.getUserId() == 0)
				{
					RegisterAndLoginActivity.pageType = RegisterAndLoginActivity.PageType.login;
					startActivity(new Intent(BookDetailsActivity.this, RegisterAndLoginActivity.class));
				}
				else
				{
					intent = new Intent(this, ReadBookActivity.class);
					// Opens the reader at the first chapter captured in setData.
					intent.putExtra("bookId", book.getId());
					intent.putExtra("chapterId", firstChapter);
					startActivity(intent);
				}
				break;
			case R.id.addBookShelfButton:
				// Disabled while the request is in flight; the fail and end callbacks enable it
				// again.
				view.setEnabled(false);
				addBookShelfData();
				break;
			case R.id.chapterSortView:
				// Flips the order, updates the label to match, then refetches the chapter preview.
				if (clickType == ClickType.sortUp)
				{
					clickType = ClickType.sortDown;
				}
				else
				{
					clickType = ClickType.sortUp;
				}
				((TextView) headView.findViewById(R.id.chapterSortView)).setText(clickType == ClickType.sortUp ? "正序" : "反序");
				getNovelData();
				break;
			case R.id.replaceView:
				changeReplace(likes);
				break;
			case R.id.commentView:
				openCommentDialog();
				break;
			case R.id.backHome:
				// Switches the main screen's tab before closing this page.
				BaseApplication.mainActivity.clickHome();
				finish();
				break;
			case R.id.bookShelf:
				BaseApplication.mainActivity.clickShelf();
				finish();
				break;
			case R.id.backUpPage:
				finish();
				break;
			case R.id.commentUpload:
				// The comment text comes from the EditText sitting beside the upload button in the
				// dialog layout.
				String commentContent = ((EditText) ((ViewGroup) view.getParent()).findViewById(R.id.commentEdit)).getText().toString();
				postCommentData(commentContent);
				break;
			case R.id.readAllChapter:
				intent = new Intent(BookDetailsActivity.this, AllChapterActivity.class);
				intent.putExtra("bookId", book.getId());
				intent.putExtra("bookName", book.getTitle());
				startActivity(intent);
				break;
		}
	}
	
	private void getNovelData()
	{
		// Fetches the first page of five chapters; only descending adds orderBy=0, while ascending
		// omits it and takes the server's default.
		String url = "http://partner.readservice.example/api/GetIndexOrderBy?novelId=" + bookId + "&pageIndex=" + 0 + "&pageSize=" + 5 + "&userId=" + BaseApplication.userEntity.getUserId() + "&ByKey=" + ReadDogMD5.MD5Encode(BaseApplication.userEntity.getUserId() + ReadDogMD5.ByKey, "") + (clickType == ClickType.sortDown ? "&orderBy=0" : "");
		RequestAccessUtils.getData(url, new HashMap<String, String>(), "list", new Y_NetWorkResponse<NovelEntity>()
		{
			@Override
			public void endResponse()
			{
			
			}
			
			@Override
			public void failResponse(JSONObject jsonObject)
			{
			
			}
			
			@Override
			public void successResponse(List<NovelEntity> object, String strJsonData)
			{
				// Replaces the chapter rows with the newly ordered page.
				bookChapterAdapter.setData(object);
			}
		}, NovelEntity.class);
	}
	
	private void openCommentDialog()
	{
		// Built once and reused; its upload button sends clicks back to onClick under
		// commentUpload.
		if (commentDialog == null)
		{
			commentDialog = new Dialog(this, R.style.transceiver_dialog);
			commentDialog.setContentView(R.layout.view_comment_dialog_layout);
			commentDialog.findViewById(R.id.commentUpload).setOnClickListener(this);
		}
		commentDialog.show();
	}
	
	private void postCommentData(final String commentContent)
	{
		Map<String, String> map = new HashMap<>();
		// Form fields for the comment POST, signed with the same ByKey as the other requests.
		map.put("novelId", book.getId() + "");
		map.put("userId", BaseApplication.userEntity.getUserId() + "");
		map.put("commContent", commentContent);
		map.put("ByKey", ReadDogMD5.MD5Encode(BaseApplication.userEntity.getUserId() + ReadDogMD5.ByKey, ""));
		RequestAccessUtils.postData("http://partner.readservice.example/api/AddComment", map, new NetWorkResponse()
		{
			@Override
			public void failResponse(JSONObject jsonObject)
			{
				try
				{
					// A code of "1" shows a failure toast; the dialog closes on any failure.
					if (jsonObject.getString("code").equals("1"))
					{
						showToast("评论失败");
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				commentDialog.dismiss();
			}
			
			@Override
			public void successResponse(String body)
			{
				showToast("评论成功！");
				// Appends a local entry with the current user's name, so the new comment shows
				// without refetching the list.
				CommentEntity commentEntity = new CommentEntity();
				commentEntity.setName(BaseApplication.userEntity.getUsername());
				commentEntity.setContent(commentContent);
				List<CommentEntity> data = new ArrayList<>();
				data.add(commentEntity);
				((CommentAdapter) ((ScrollContainListView) footView.findViewById(R.id.commentListView)).getAdapter()).addData(data);
				commentDialog.dismiss();
			}
			
			@Override
			public void endResponse()
			{
				commentDialog.dismiss();
			}
		});
	}
	
	private void addBookShelfData()
	{
		Map<String, String> map = new HashMap<>();
		map.put("novelId", book.getId() + "");
		map.put("userId", BaseApplication.userEntity.getUserId() + "");
		map.put("ByKey", ReadDogMD5.MD5Encode(BaseApplication.userEntity.getUserId() + ReadDogMD5.ByKey, ""));
		RequestAccessUtils.postData("http://partner.readservice.example/api/AddUserBook", map, new NetWorkResponse()
		{
			@Override
			public void failResponse(JSONObject jsonObject)
			{
				try
				{
					// A code of "1" with user id 0 sends the user to the login page.
					if (jsonObject.getString("code").equals("1"))
					{
						if (BaseApplication.userEntity.getUserId() == 0)
						{
							RegisterAndLoginActivity.pageType = RegisterAndLoginActivity.PageType.login;
							startActivity(new Intent(BookDetailsActivity.this, RegisterAndLoginActivity.class));
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				// Enabled again so the user can retry after a failure.
				headView.findViewById(R.id.addBookShelfButton).setEnabled(true);
			}
			
			@Override
			public void successResponse(String body)
			{
				showToast("书架加入成功！");
				((TextView) headView.findViewById(R.id.addBookShelfButton)).setText("已加入书架");
			}
			
			@Override
			public void endResponse()
			{
				headView.findViewById(R.id.addBookShelfButton).setEnabled(true);
			}
		});
	}
	
	/**
	 * Chapter order chosen by chapterSortView: sortUp is ascending, sortDown descending.
	 */
	private enum ClickType
	{
		sortUp, sortDown
	}
}
