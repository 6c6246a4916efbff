/*
 * Shows a left side panel with a note list, a voice-input icon and home and menu buttons, inflated
 * on construction. Notes come from NoteDatabase into the static noteRecords list, which every
 * instance and the adapter share. Text notes render with smileys replaced, and sound notes get a
 * play button that toggles AudioPlayer playback. On attach the panel pads itself below the ad
 * strip and moves its info layout left by its own width, transparent. Unlike its siblings,
 * onTouchEvent returns false, so touches no child takes go back to the parent.
 */
package com.jalvonex.supercarstore.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.activity.BaseFragAct;
import com.jalvonex.supercarstore.view.EvenSildeMoveTitleView.PanelState;

import app.data.KeyedItemList;
import app.data.SmileyParser;
import app.inject.ViewInjector;
import audio.AudioPlayer;
import permission.NoteDatabase;
import permission.NoteDatabase.Note;
import app.util3.DateUtil;
import app.util3.Logger;
import app.util3.ScreenSizeUtils;

public class EvenSildeMoveLeftPanelView extends FrameLayout {

	private static final String TAG = EvenSildeMoveLeftPanelView.class.getSimpleName();

	private PanelState state = PanelState.Normal;
	private View layout;
	private View homeView;
	private View otherView;
	

	private ImageView icon;
	private ListView listView;
	private NoteAdapter adapter;
	public static KeyedItemList<Long, Note> noteRecords;
	
	public EvenSildeMoveLeftPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context);
	}

	private void initView(Context context) {
		inflate(context, R.layout.even_sild_move_left_panel_view, this);

		applyState(false);
		
		layout = findViewById(R.id.user_info_layout);
		listView = (ListView)findViewById(R.id.user_info_other_view);
		icon = (ImageView)findViewById(R.id.user_info_voice_input);
	
		// Only the first instance queries the database; later instances reuse the same static list
		// as it stands.
		if(noteRecords == null) {
			noteRecords = NoteDatabase.queryNotes(0, 1000);
		}
		Logger.info(TAG, "noteRecords.size="+noteRecords.size());
		adapter = new NoteAdapter();
		listView.setAdapter(adapter);
		
		icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getContext(), "敬请期待", Toast.LENGTH_SHORT).show();
			}
		});
		
		homeView = findViewById(R.id.root_home_view);
		otherView = findViewById(R.id.root_imgv_float_menu);
		homeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast requires the context to be a BaseFragAct; the toast appears only on the
				// main activity, and other activity types get no response here.
				if(((BaseFragAct)getContext()).getActivityType() ==
				ActivityNavigator.ActivityType.MainActivity) {
					Toast.makeText(getContext(), "当前已是主页。", Toast.LENGTH_SHORT).show();
				}
			}
		});
		otherView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		int topMargin = ScreenSizeUtils.dpToPx(5);
		// The top padding drops the content below the ad strip, whose height is
		// EvenSildeScaleView.leftMargin, plus a 5 dp gap.
		setPadding(0, EvenSildeScaleView.leftMargin+topMargin, 0, 0);
		FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) layout.getLayoutParams();
		layout.setLayoutParams(lp2);
		lp2.width = ScreenSizeUtils.getScreenWidth()/2 -ScreenSizeUtils.dpToPx(20);
		// The left margin is the negated width: on a 1080 px screen at density 3, width = 540 - 60
		// = 480 and leftMargin = -480, so the layout sits wholly off the left edge.
		lp2.leftMargin = -ScreenSizeUtils.getScreenWidth()/2 + ScreenSizeUtils.dpToPx(20);
		layout.setLayoutParams(lp2);
		layout.setAlpha(0);
	}
	
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	if(state == PanelState.Normal 
        		|| state == PanelState.Moved) {
    		return false;
        } 
    	else {
            return true;
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	// Refreshes and jumps to the end of the list on each size change, but only when there is
    	// at least one note.
    	if(listView != null && (adapter != null & adapter.getCount() != 0)) {
    		adapter.refreshAndScroll();
    	}
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	if(hasFocus) {
    		if(state == PanelState.Normal) {
    			
    		}
		 }
    }

	private void applyState(boolean volume) {
		
	}

	public EvenSildeMoveLeftPanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initView(context);
	}

	@SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
		return false;
    }

	private void onNoteClick(Note note) {

	}

	private class NoteAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts straight from the shared static list, so changes to that list show after
			// notifyDataSetChanged.
			return noteRecords.size();
		}

		@Override
		public Note getItem(int position) {
			return noteRecords.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Notifies the list of new data, then passes getCount(), one past the last index, to
		 * setSelection on the outer listView.
		 */
		public void refreshAndScroll() {
			this.notifyDataSetChanged();
			listView.setSelection(adapter.getCount());
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			final Note note = getItem(position);

			// 没有缓存的View
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflates with no parent, hence the lint suppression; ViewInjector.inject gets
				// the holder and the new row before any holder field is used.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.main_activity_note_record_list_item, null);
				ViewInjector.inject(ViewHolder.class, holder, convertView, false);
				((AnimationDrawable) holder.playingIcon.getDrawable()).start();
				// The playing icon's AnimationDrawable is started once per inflated row and keeps
				// running, and playback only toggles its visibility; the cast requires that
				// drawable type.
				convertView.setTag(holder);
			} 
			// 有缓存，直接将convertView赋给holder
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A fresh listener on each bind ties the action button to this position's note,
			// because the row may be recycled.
			holder.actionButton.setOnClickListener(new NoteClickListener(note));
			// Both branches set both layouts' visibility because a recycled row keeps whatever its
			// previous note left.
			if (note.getType() != NoteDatabase.NoteType.Sound) {
				holder.textLayout.setVisibility(View.VISIBLE);
				holder.voiceLayout.setVisibility(View.GONE);
				holder.contentText.setText(SmileyParser.replaceSmileys(note.getContent(), getContext()));
			} else {
				holder.textLayout.setVisibility(View.GONE);
				holder.voiceLayout.setVisibility(View.VISIBLE);
				// Sound notes keep their audio url in content and the duration passed to
				// DateUtil.formatDuration in meta.
				holder.durationText.setText(DateUtil.formatDuration(note.getMeta()));
				// The row's listener is kept while it holds the same url, so its playing flag
				// survives a rebind.
				if (holder.playbackListener == null
						|| !TextUtils.equals(holder.playbackListener.url, note.getContent())) {
					holder.playbackListener = new PlaybackClickListener(note.getContent(), holder);
				}
				holder.playButton.setOnClickListener(holder.playbackListener);
			}

			return convertView;
		}
		
		private class NoteClickListener implements OnClickListener {
			private Note note;

			public NoteClickListener(Note note) {
				this.note = note;
			}

			@Override
			public void onClick(View v) {
				onNoteClick(note);
			}
		}
		
		private class PlaybackClickListener implements OnClickListener {
			private String url;
			private ViewHolder holder;
			private boolean playing = false;

			public PlaybackClickListener(String url, ViewHolder holder) {
				this.url = url;
				this.holder = holder;
			}

			private void startPlayback() {
				AudioPlayer.play(url, new AudioPlayer.PlaybackCallback() {
					@Override
					public void onStart() {
						Logger.info(TAG, "开始播");
						holder.playingIcon.setVisibility(View.VISIBLE);
						holder.stoppedIcon.setVisibility(View.INVISIBLE);
						playing = true;
					}

					@Override
					public void onError(String errorText) {
						Logger.info(TAG, "errorText="+errorText);
						// Errors are shown as a long toast, and the row drops back to the stopped
						// icon.
						Toast.makeText(getContext(), errorText, Toast.LENGTH_LONG).show();
						holder.playingIcon.setVisibility(View.INVISIBLE);
						holder.stoppedIcon.setVisibility(View.VISIBLE);
						playing = false;
					}

					@Override
					public void onStop() {
						Logger.info(TAG, "重置");
						holder.playingIcon.setVisibility(View.INVISIBLE);
						holder.stoppedIcon.setVisibility(View.VISIBLE);
						playing = false;
					}
				});
			}

			@Override
			public void onClick(View v) {
				// playing changes only in the AudioPlayer callbacks, so a click stops or starts
				// playback according to the last reported state.
				if(playing) {
					AudioPlayer.stop(url, null);
				} else {
					startPlayback();
				}
			}
		}


		/**
		 * Holds the row widgets filled through ViewInjector, plus the row's cached playback
		 * listener.
		 */
		final class ViewHolder {
			View textLayout;
			Button actionButton;
			TextView contentText;
			
			View voiceLayout;
			FrameLayout playButton;
			TextView durationText;
			ImageView playingIcon;
			ImageView stoppedIcon;
			PlaybackClickListener playbackListener;
		}
	}

}
