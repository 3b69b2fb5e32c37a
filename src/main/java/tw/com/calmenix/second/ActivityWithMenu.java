/*
 * Base activity for the app's main screens. It supplies the shared five-entry bottom menu, the
 * text of the custom title bar, and handling for the back and search keys. Subclasses set the
 * context field and then call setTitle and setMenu. Both this setup and key handling branch on the
 * subclass's simple class name, so renaming a screen class changes its title and back-key
 * behaviour. Confirming exit starts the Exit activity with a CLOSE extra and finishes the current
 * one. A layout-inflater factory recolours option-menu item views and falls back to building such
 * a view through a stub XML parser when direct creation fails.
 */
package tw.com.calmenix.second;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import tw.com.calmenix.andlawbankbigsixlaw.Exit;

public class ActivityWithMenu extends Activity
{
	/**
	 * Subclasses assign this in onCreate; goExit and setMenu build intents from it, so it must be
	 * set before either runs.
	 */
	Context context = null;
	
	
	private void goExit()
	{
		Intent intent = new Intent();
		intent.setClass(context, Exit.class);
					                                                
		// If an Exit instance is already in the task, CLEAR_TOP together with SINGLE_TOP removes
		// the activities above it and delivers this intent to it rather than creating another one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
		
		Bundle bundle = new Bundle();
		// Sent as a string extra under the key CLOSE.
		bundle.putString("CLOSE", "1");		
		intent.putExtras(bundle);
		
		this.startActivity(intent);
		finish();
	}
	
	/*返回按鈕設定*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		String sClassName = getClass().getSimpleName();
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			// Only the five top-level menu screens ask for confirmation; on any other screen Back
			// falls through to the default handling, which finishes the activity.
			if(sClassName.equals("Flname") || sClassName.equals("Fcourt") ||
			   sClassName.equals("Searcher") || sClassName.equals("Bookmarker") || 
			   sClassName.equals("About")) 
			{

				new AlertDialog.Builder(ActivityWithMenu.this).setMessage("確定退出系統？")
			    .setPositiveButton("確認",new DialogInterface.OnClickListener()
			    {	
				    @Override
				    public void onClick(DialogInterface dialog, int which)
				    {
					    goExit();
				    }                
			    })
			    .setNegativeButton("取消",new DialogInterface.OnClickListener()
			    {	
				    @Override
				    public void onClick(DialogInterface dialog, int which)
				    {
				    }
			    })
			    .show();
				


				// Returning here skips super.onKeyDown, so the activity stays open while the
				// dialog shows; the cancel button has no action and only dismisses the dialog.
				return false;
			}
		}
		
	
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			// On every screen the search key opens Searcher and finishes the current activity, so
			// Back will not return to it.
			Intent intent = new Intent(this, Searcher.class);
			startActivity(intent);
			finish();
			return false;
		}
		
        return super.onKeyDown(keyCode, event);
	}
	
	protected void setTitle(TextView tvTitle, Button btnBookmarker, String sTitle)
	{
       // Dispatches on the same class names as onKeyDown; the sTitle argument is used only by
       // classes outside the five fixed screens.
       String sClassName = getClass().getSimpleName();
      
       if (sClassName.equals("Flname"))
       {
          // INVISIBLE keeps the button's space in the title bar, while the other fixed screens use
          // GONE, which removes the button from the layout.
          btnBookmarker.setVisibility(Button.INVISIBLE);
          
          tvTitle.setText("法規類別");

       }
       else if (sClassName.equals("Fcourt"))
       {
    	  btnBookmarker.setVisibility(Button.GONE);
    	  
    	  tvTitle.setText("大法官解釋"); 
       } 
       else if (sClassName.equals("Searcher"))
       {
    	  btnBookmarker.setVisibility(Button.GONE);
    	  
    	  tvTitle.setText("搜尋");
       } 
       else if (sClassName.equals("Bookmarker"))
       {
    	  btnBookmarker.setVisibility(Button.GONE);
    	  
    	  tvTitle.setText("書籤");
       } 
       else if (sClassName.equals("About"))
       {
    	  btnBookmarker.setVisibility(Button.GONE);
    	  
    	  tvTitle.setText("關於法源");
       }
       else 
       {       	
    	   /*內容頁才顯示書籤按鈕*/
        	if(sClassName.equals("Flname_Content") )
        		btnBookmarker.setVisibility(Button.VISIBLE);
        	else if(sClassName.equals("Fcourt_Content") )
        		btnBookmarker.setVisibility(Button.VISIBLE);
        	else if(sClassName.equals("Fjudge_Content") )
        		btnBookmarker.setVisibility(Button.VISIBLE);
        	else 
        		btnBookmarker.setVisibility(Button.INVISIBLE);
      
          // Only the three content screens show the bookmark button; every other unlisted class
          // gets an invisible button, but all of them show the passed title.
          tvTitle.setText(sTitle);
       }
	}	
	
	private void setMenuBackground()
	{
        // After a factory is installed, the inflater consults it for each view it creates, and a
        // null return lets normal inflation continue; LayoutInflater allows setFactory only once
        // per inflater.
        getLayoutInflater().setFactory(new LayoutInflater.Factory()
        {
            public View onCreateView(String name, Context context,
                AttributeSet attrs)
            {

                // Only the internal icon-menu item view is intercepted, so other menus and views
                // inflate unchanged.
                if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView"))
                {
                    try
                    {
                    	LayoutInflater li = getLayoutInflater();
                        // A one-element array lets the fallback helper and the posted Runnable
                        // fill and read the same view reference.
                        final View[] view = new View[1];
                        
                        try
                        {
                            view[0] = li.createView(name, null, attrs);           
                        }
                        catch (InflateException e)
                        {
                        	  // When direct creation fails, the helper retries from inside a
                        	  // parser callback and leaves view[0] null if that also fails.
                        	  hackAndroid23(name, attrs, li, view);
                        }

                    	
                        // Posting to the handler delays the colour change until after this factory
                        // has returned the view to the inflater.
                        new Handler().post(new Runnable()
                        {
                            public void run()
                            {
                                // set the background color
                                view[0].setBackgroundColor(Color.BLACK);

                                ((TextView) (view[0])).setTextColor(Color.WHITE);
                            }
                        });

                        return view[0];
                    }
                    catch (Exception e)
                    {
                        // Any failure is logged, and execution falls through to the null return,
                        // so the inflater builds its default view.
                        Log.e("##Menu##", 
                            "Could not create a custom view for menu: " + e.getMessage(), e);
                    }
                }

                return null;
            }
        });
    }	
	
    /**
     * Calls inflater.inflate with a stub parser whose only working method, next, creates the view
     * into view[0] and then throws to abandon inflation. LayoutInflater wraps that
     * XmlPullParserException in an InflateException, which the outer catch discards. Every other
     * parser method returns a neutral value or does nothing. The null root and attachToRoot false
     * mean the view is not attached anywhere.
     */
    static void hackAndroid23(final String name, final AttributeSet attrs, final LayoutInflater inflater, final View[] view)
    {
        try
        {
            inflater.inflate(new XmlPullParser()
            {

                public int getAttributeCount()
                {
                    return 0;
                }

                public String getAttributeName(int index)
                {
                    return null;
                }

                public String getAttributeNamespace(int index)
                {
                    return null;
                }

                public String getAttributePrefix(int index)
                {
                    return null;
                }

                public String getAttributeType(int index)
                {
                    return null;
                }

                public String getAttributeValue(int index)
                {
                    return null;
                }

                public String getAttributeValue(String namespace, String name)
                {
                    return null;
                }

                public int getColumnNumber()
                {
                    return 0;
                }

                public int getDepth()
                {
                    return 0;
                }

                public int getEventType() throws XmlPullParserException
                {
                    return 0;
                }

                public boolean getFeature(String name)
                {
                    return false;
                }

                public String getInputEncoding()
                {
                    return null;
                }

                public int getLineNumber()
                {
                    return 0;
                }

                public String getName()
                {
                    return null;
                }

                public String getNamespace()
                {
                    return null;
                }

                public String getNamespace(String prefix)
                {
                    return null;
                }

                public int getNamespaceCount(int depth) throws XmlPullParserException
                {
                    return 0;
                }

                public String getNamespacePrefix(int pos) throws XmlPullParserException
                {
                    return null;
                }

                public String getNamespaceUri(int pos) throws XmlPullParserException
                {
                    return null;
                }

                public String getPositionDescription()
                {
                    return null;
                }

                public String getPrefix()
                {
                    return null;
                }

                public Object getProperty(String name)
                {
                    return null;
                }

                public String getText()
                {
                    return null;
                }

                public char[] getTextCharacters(int[] holderForStartAndLength)
                {
                    return null;
                }

                public boolean isAttributeDefault(int index)
                {
                    return false;
                }

                public boolean isEmptyElementTag() throws XmlPullParserException
                {
                    return false;
                }

                public boolean isWhitespace() throws XmlPullParserException
                {
                    return false;
                }

                public int next() throws XmlPullParserException, IOException
                {
                    try
                    {
                        // Creation errors are ignored so that the throw below is always reached;
                        // view[0] keeps its previous value when creation fails.
                        view[0] = (TextView) inflater.createView(name, null, attrs);
                    }
                    catch (InflateException e)
                    {
                    }
                    catch (ClassNotFoundException e)
                    {
                    }
                    // Throwing ends inflate right after the view is made, so no real XML is ever
                    // parsed.
                    throw new XmlPullParserException("exit");
                }

                public int nextTag() throws XmlPullParserException, IOException
                {
                    return 0;
                }

                public String nextText() throws XmlPullParserException, IOException
                {
                    return null;
                }

                public int nextToken() throws XmlPullParserException, IOException
                {
                    return 0;
                }

                public void defineEntityReplacementText(String entityName, String replacementText)
                    throws XmlPullParserException
                {
                }

                public void setFeature(String name, boolean state) throws XmlPullParserException
                {
                }

                public void setInput(InputStream in, String inputEncoding) throws XmlPullParserException
                {
                }

                public void setInput(Reader in) throws XmlPullParserException
                {
                }

                public void setProperty(String name, Object value) throws XmlPullParserException
                {
                }

                public void require(int type, String namespace, String name) throws XmlPullParserException, IOException
                {
                }
            }, null, false);
        }
        catch (InflateException e)
        {
        }
    }
	
	
	/*設定menu的功能連結*/
	public void setMenu(TextView[] tvs, Button[] btns, int tvIdx)
	{
		//先將所有選單文字設為灰色
		Intent intent;
		
		// Exactly five entries are wired, so both arrays must hold at least five views in switch
		// order: 0 Flname, 1 Bookmarker, 2 Searcher, 3 About, 4 Fcourt.
		for(int i = 0; i < 5; i++)
		{
			// Every label starts gray; setTitleFocus then turns only the tvIdx entry white and
			// bold.
			tvs[i].setTextColor(Color.GRAY);
			
			intent = new Intent();
			
			switch(i)
			{
				case 0:	
				{
					intent.setClass(this.context, Flname.class);
	    			break;
				}
				case 1:
					intent.setClass(this.context, Bookmarker.class);
	    			break;
				case 2:
					intent.setClass(this.context, Searcher.class);
	    			break;	    			
				case 3:
					intent.setClass(this.context, About.class);
	    			break;	    			
				case 4:
					intent.setClass(this.context, Fcourt.class);
			}
			
			// Each button's listener keeps the intent passed to it, so a new Intent is made on
			// every pass; reusing one object would send every button to the last class set.
			setMenuLink(btns[i], intent);
		}
		
		// tvIdx must be between 0 and 4 or the array access throws; About passes 3.
		setTitleFocus(tvs, tvIdx);
		
	    //KEEP light on
	    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	private void setTitleFocus(TextView[] tvs, int tvIdx)
	{
		tvs[tvIdx].setTextColor(Color.WHITE);

		// Html.fromHtml turns the b tags around the label's current text into a bold span, and
		// SPANNABLE keeps that styling on the view.
		tvs[tvIdx].setText(Html.fromHtml("<b>" + tvs[tvIdx].getText() + "</b>"), TextView.BufferType.SPANNABLE);
	}
	
   private void setMenuLink(Button btn, Intent intent)
    {
    	btn.setOnClickListener(new View.OnClickListener()
    	{
    	      public void onClick(View v) 
    	      {
    		      // Unlike the search-key and exit paths, a menu click leaves the current activity
    		      // in the back stack.
    		      startActivity(intent);
    	      }
    	});
    }    
}
