/*
 * Displays one news item passed in by Intent, marks it read in the news database, and lets the
 * user step to the previous or next item of the same child level. onCreate reads the item,
 * position and size extras, then initialize sets up the buttons and page number before rendering
 * the item. Stepping does not load another item here: it returns the new position to the caller as
 * a RESULT_OK result and finishes.
 */
package com.pelnorex.rcCommunicator.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.rc_object.NewsObj;
import com.pelnorex.rcCommunicator.sql_helper.News_SqlHelper;

public class News_EachNews_Activity extends Activity 
{
	private String _parentLevelTitle;
	
	private NewsObj _news;
	
	private int _posInChildLevel,_sizeOfChildLevel;
	
	private News_SqlHelper _news_DBHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_page);
		
		// Get the news from Intent
		try
		{
			// A failed read finishes the activity but execution carries on; _news stays null, so
			// the check below returns before anything touches it.
			_news = (NewsObj) getIntent().getParcelableExtra(RcEnum.INTENT_EXTRA_NEWS);
		}
		catch (Exception e)
		{
			finish();
		}
		
		if( _news == null )
		{
			finish();
			return;
		}
	
		_parentLevelTitle = getIntent().getStringExtra(RcEnum.INTENT_EXTRA_PARENT_LEVEL_TITLE);
		// Position and size both default to -1 when the caller omits them; the button and page
		// number logic below compares against these values.
		_posInChildLevel = getIntent().getIntExtra(RcEnum.INTENT_EXTRA_POS_IN_CHILE_LEVEL,-1);
		_sizeOfChildLevel = getIntent().getIntExtra(RcEnum.INTENT_EXTRA_SIZE_OF_CHILD_LEVEL,-1);
		_news_DBHelper = ((MainApplication)getApplication()).getNewsDBHelper();
		
		initializeTitleBar();
		initialize();
	}
	
	private void initializeTitleBar()
	{
		TextView title = (TextView)findViewById(R.id.TitleBar_HeaderTitleTV);
		title.setText(_parentLevelTitle);
	}
	
	private void initialize()
	{			
		setPrevBtn();
		setNextBtn();
		setPageNo();
		
		NewsObj news = _news;
		
		// Mark as read
		if( news.getIsRead() == false )
		{
			// The flag is set on the in-memory object, which news also refers to, then the row is
			// updated by ID and the cursors for the item's parent level and parent/child level are
			// refreshed.
			_news.setIsRead(true);
			// Update new no. and unread no.
			_news_DBHelper.updateToReadByNewsID(_news.getNewsID());
			_news_DBHelper.updateCursorByParentTitle(_news.getParentLevel());
			_news_DBHelper.updateCursorByChildTitle(_news.getParentLevel(), _news.getChildLevel());
		}

		showNews(news);
				
	}
	
	// Show the news content
	private void showNews(NewsObj news)
	{
		TextView author = (TextView)findViewById(R.id.News_Page_Author);
		TextView date = (TextView)findViewById(R.id.News_Page_Date);
		WebView content = (WebView)findViewById(R.id.News_Page_Content);
		TextView title = (TextView)findViewById(R.id.News_Page_Title);
		
		// An empty body is replaced with a localized placeholder, written back into the item
		// itself.
		if(news.getContent().equals(""))
		{
			news.setContent(getResources().getString(R.string.news_no_content));
		}
		
		String newsContent = news.getContent();
		
		// The anchor is appended only when the link is non-blank after trimming, while the
		// untrimmed link goes into href.
		if(!news.getLink().trim().equals(""))
		{
			newsContent += "<br/><br/>" + "<a href=\"" + news.getLink() + "\">" + getResources().getString(R.string.news_link) + "</a>";
		}
		
		String webPage = "<html> <head>  </head> <body>" + newsContent + "</body> </html>";
		// With about:blank as the base URL and an empty history URL, the built string is rendered
		// directly as UTF-8 HTML.
		content.loadDataWithBaseURL("about:blank", webPage , "text/html", "utf-8", "");
		
		author.setText(news.getAuthor());
		date.setText( RcEnum.DATE_FORMAT.format(news.getCreateDate()) );
		title.setText(news.getTitle());
	}
	
	private void setPageNo()
	{
		TextView pageNo = (TextView)findViewById(R.id.News_Page_PageNo_TV);
		// The int addition runs before the string concatenation, so position 2 of 5 shows as
		// "3/5".
		pageNo.setText( _posInChildLevel + 1 + "/" + _sizeOfChildLevel );
	}
	
	// Set up Prev Btn
	private void setPrevBtn()
	{
		Button prevBtn = (Button)findViewById(R.id.News_Page_PrevBtn);
		
		// Only index 0 disables Previous; otherwise the click returns position - 1 to the caller
		// and closes this page.
		if( _posInChildLevel == 0 )
		{
			prevBtn.setEnabled(false);
		}
		else
		{
			prevBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent data = new Intent();
					data.putExtra(RcEnum.INTENT_EXTRA_POS_IN_CHILE_LEVEL, _posInChildLevel - 1);
					setResult(RESULT_OK, data);
					finish();
				}});
		}	
	}
	
	// Set up Next Btn
	private void setNextBtn()
	{
		Button nextBtn = (Button)findViewById(R.id.News_Page_NextBtn);
	
		// The last index disables Next, for example position 4 when the size is 5; otherwise the
		// click returns position + 1 in the same way.
		if( _posInChildLevel == _sizeOfChildLevel - 1 )
		{
			nextBtn.setEnabled(false);
		}
		else
		{
			nextBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{	
					Intent data = new Intent();
					data.putExtra(RcEnum.INTENT_EXTRA_POS_IN_CHILE_LEVEL, _posInChildLevel + 1);
					setResult(RESULT_OK, data);
					finish();
				}});
		}	
	}
	
}
