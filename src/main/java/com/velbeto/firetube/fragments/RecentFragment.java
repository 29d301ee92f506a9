/*
 * Shows the recently played videos, read from the "ftPrefs" shared preferences under the "recent"
 * key, as a list of cards that can be multi-selected. onCreateView loads the list into
 * recentVideos, and onActivityCreated then calls initCards, which builds one GooglePlaySmallCard
 * per video. Tapping a card plays it, and a long press starts a contextual action mode through
 * MyCardArrayMultiChoiceAdapter. That mode is published in MainActivity.mActionMode, recolors the
 * status bar, and adds or plays the selected videos. onDetach finishes any open mode so its
 * destroy callback can clear that shared field.
 */
package com.velbeto.firetube.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;
import com.velbeto.firetube.MainActivity;
import com.velbeto.firetube.R;
import com.velbeto.firetube.Video;
import com.velbeto.firetube.player.utilities.ObjectSerializer;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayMultiChoiceAdapter;
import it.gmariotti.cardslib.library.view.CardListView;
import it.gmariotti.cardslib.library.view.CardView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private View view;
	private ArrayList<Video> recentVideos;
	
	private MyCardArrayMultiChoiceAdapter mCardListArrayAdapter;
	private CardListView mListView;
	
	
	@Override
	public int getTitleResourceId() {
		return R.string.recently_played;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		view = inflater.inflate(R.layout.recent_list_view, container, false);
		recentVideos = new ArrayList<Video>();
		
		SharedPreferences prefs = getActivity().getSharedPreferences("ftPrefs", Context.MODE_PRIVATE);
		try {
			// The default passed to getString is a serialized empty list, so a missing key yields
			// an empty list rather than null; on IOException the empty list from the line above is
			// kept.
			recentVideos = (ArrayList<Video>) ObjectSerializer.deserialize(prefs.getString("recent", ObjectSerializer.serialize(new ArrayList<Video>())));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Only a null result from deserialize reaches this, and it adds a single title-only
		// placeholder card.
		if (recentVideos == null) {
			recentVideos = new ArrayList<Video>();
			Video video = new Video();
			video.setTitle("No recently played songs from search");
			recentVideos.add(video);
		}
		
		
		return view;
	}
	

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list view is looked up in the activity's hierarchy, not in this fragment's inflated
        // view; if it is absent, mListView is null and initCards skips attaching the adapter.
        mListView = (CardListView) getActivity().findViewById(R.id.carddemo_list_gplaycard);
        initCards();
    }

    private void setAlphaAdapter() {
        // The scale-in wrapper animates rows while the card adapter, passed alongside it, keeps
        // handling multi-choice selection.
        AnimationAdapter animCardArrayAdapter = new ScaleInAnimationAdapter(mCardListArrayAdapter);
        animCardArrayAdapter.setAbsListView(mListView);
        mListView.setExternalAdapter(animCardArrayAdapter, mCardListArrayAdapter);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (MainActivity.mActionMode != null) {
            // Finishing the mode runs onDestroyActionMode, which resets MainActivity.mActionMode
            // and the status bar color.
            MainActivity.mActionMode.finish();
        }
    }

    /** This method builds a list card and set it to a custom list card array adapter. */
    private void initCards() {
        //Init an array of cards
    	
        ArrayList<Card> cards = new ArrayList<Card>();
        // Each card's id is its list index as text, so the third video gets "2".
        for (int i=0; i<recentVideos.size();i++){
            GooglePlaySmallCard card = new GooglePlaySmallCard(getActivity());
            card.setTitle(recentVideos.get(i).getTitle());
            card.setId(i+"");

            card.setVideo(recentVideos.get(i));
            // A final per-iteration copy lets the click listener below play the video of this card
            // rather than a shared loop variable.
            final Video video = recentVideos.get(i);
            card.init();
    		//Set onClick Listener
    		card.setOnClickListener(new Card.OnCardClickListener() {
    			@Override
    			public void onClick(Card card, View view) {
    				getMainActivity().songClicked(video);
    			}
            });
            
            card.setOnLongClickListener(new Card.OnLongCardClickListener() {
				@Override
				public boolean onLongClick(Card card, View view) {
					// The adapter's result is returned as the long-press result, so the press
					// counts as handled only when the action mode starts.
					return mCardListArrayAdapter.startActionMode(MainActivity.toolbar);
				}
            });
            
            cards.add(card);
        }

        //Set the adapter
        mCardListArrayAdapter = new MyCardArrayMultiChoiceAdapter(getActivity(),cards);
        if(mListView!=null){
            mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
            setAlphaAdapter();
        }
    }

    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long vid) {
		// Plays the tapped position from the playlist currently loaded in the player, not from
		// recentVideos.
		getMainActivity().playlistSongClicked(position, MainActivity.getPlaylists().get(MainActivity.getPlaylistIdInPlayer()).getVideos());
	}
	
	/**
	 * Returns null when the fragment is detached or hosted by another activity; the callers in
	 * this file dereference the result directly.
	 */
	public MainActivity getMainActivity() {
		Activity activity = getActivity();
		if(activity instanceof MainActivity) {
			activity = (MainActivity) activity;
		}else {
			activity = null;
		}
		return (MainActivity) activity;
	}
	

	public class MyCardArrayMultiChoiceAdapter extends CardArrayMultiChoiceAdapter {

		public MyCardArrayMultiChoiceAdapter(Context context, List<Card> cards) {
			super(context, cards);
		}
		
	    @Override
	    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
	    	super.onCreateActionMode(mode, menu);
	    	// Stored statically so onDetach can finish the mode later.
	    	MainActivity.mActionMode = mode;
	    	MenuInflater inflater = mode.getMenuInflater();
	    	inflater.inflate(R.menu.search_add_playlist, menu);
			// Lollipop and later color the window status bar directly; KitKat uses tintManager;
			// older versions keep their color. onDestroyActionMode reverses this with the red
			// variants.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getMainActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.dark_gray));
			}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				MainActivity.tintManager.setStatusBarTintColor(getResources().getColor(R.color.dark_blue));
			}

	    	return true;
	    }
	
	    @Override
	    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu was not changed.
			return false;
	    }
	
	    @Override
	    public boolean onActionItemClicked(ActionMode mode, MenuItem item){
			// Only the add and play items count as handled; any other item returns false so it can
			// be handled elsewhere.
			boolean result = true;
			if (item.getItemId() == R.id.menu_add) {
				addSelected(mode);
			}else if (item.getItemId() == R.id.menu_play) {
				playSelected(mode);
			}else {
				result = false;
			}
	    	return result;
	    }
	
	    @Override
	    public void onItemCheckedStateChanged(ActionMode mode,
	                                      int position, long id, boolean checked, CardView cardView, Card card){
	
	    }
	
	    private void addSelected(ActionMode mode) {
	    	ArrayList<Card> items = getSelectedCards();
	    	ArrayList<Video> videos = new ArrayList<Video>();
	    	
	    	for(Card item : items) {
	    		videos.add(((GooglePlaySmallCard) item).getVideo());
	    	}
	    	
	    	// The selected videos are passed on in the reverse of the order getSelectedCards
	    	// returned them.
	    	Collections.reverse(videos);
	    	MainActivity.addToVideoList(videos, getContext());
	    	mode.finish();
	    }

	    private void playSelected(ActionMode mode) {
	    	ArrayList<Card> items = getSelectedCards();
	    	ArrayList<Video> videos = new ArrayList<Video>();
	    	
	    	for(Card item : items) {
	    		videos.add(((GooglePlaySmallCard) item).getVideo());
	    	}
	    	
	    	Collections.reverse(videos);
	    	
	    	MainActivity.createNewVideoList(videos, getContext());
	    	// After replacing the player's list, the action bar title is reset to
	    	// MainActivity.mCurrentTitle.
	    	getMainActivity().getSupportActionBar().setTitle(getString(MainActivity.mCurrentTitle));

	    	mode.finish();
	    }
	
	    @Override
	    public void onDestroyActionMode(ActionMode mode) {
	    	super.onDestroyActionMode(mode);
	    	MainActivity.mActionMode = null;
	    	// getResources throws IllegalStateException once the fragment is no longer attached;
	    	// the exception is only printed so that closing the mode does not crash.
	    	try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					getMainActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.dark_red));
				}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					MainActivity.tintManager.setStatusBarTintColor(getResources().getColor(R.color.red));
				}
			}catch (java.lang.IllegalStateException exception){
	    	exception.printStackTrace();
	    	}
	    }
	
	}
	
   /**
    * Card showing one video in the recent_inner_content layout; setVideo must be called before the
    * card's views are set up, because setupInnerViewElements reads video without a null check.
    */
   public class GooglePlaySmallCard extends Card{

    protected TextView mTitle;
    protected TextView mDescription;
    protected TextView mDuration;
    protected ImageView mThumbnailImageView;

    protected Video video;

    public GooglePlaySmallCard(Context context) {
        this(context,R.layout.recent_inner_content);
    }

    public GooglePlaySmallCard(Context context,int innerLayout) {
        super(context,innerLayout);
    }

    private void init(){

    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {

        //Retrieve elements
        mTitle  = (TextView) parent.findViewById(R.id.carddemo_myapps_main_inner_title);
        mThumbnailImageView = (ImageView) parent.findViewById(R.id.userVideoThumbImageView);
        mDuration = (TextView) parent.findViewById(R.id.video_row_item_duration);
        mDescription = (TextView) parent.findViewById(R.id.video_row_item_description);

        // Each field is set only when present, so the placeholder video shows just its title.
        if (video.getTitle() != null) mTitle.setText(video.getTitle());
        if (video.getDuration() != null) mDuration.setText(video.getDuration());
        if (video.getThumbUrl() != null) UrlImageViewHelper.setUrlDrawable(mThumbnailImageView, video.getThumbUrl());
        if (video.getDescription() != null) mDescription.setText(video.getDescription());

    }

	public Video getVideo() {
		return video;
	}

	public void setVideo(Video video) {
		this.video = video;
	}
}

}
