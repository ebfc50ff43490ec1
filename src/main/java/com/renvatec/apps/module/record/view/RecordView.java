/*
 * Records microphone audio into 3GP files in the application folder, plays them back with a seek
 * bar, and keeps the record names in a list that is also stored as one string joined by
 * SEPARATE_FILE. setData splits that string into recordList, and onClick moves the view between
 * the normal, recording and playing states. One Handler advances the recording clock every second
 * and the player position every 100 ms. New, deleted or reselected records go back to RecordModule
 * through notifyChangeRecords. changeTheme reads the views that setComponent looks up, so those
 * fields must be set before the constructor calls it.
 */
package com.renvatec.apps.module.record.view;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvatec.apps.framework.data.model.BaseModel;
import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.framework.listener.OnReceiverListener;
import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.framework.ui.views.BaseGUI;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.FileLocalUtil;
import com.renvatec.apps.module.record.RecordModule;
import com.renvatec.apps.module.record.adapter.RecordAdapter;
import com.renvatec.apps.module.record.model.RecordModel;
import com.renvatec.apps.module.record.utils.AudioUtils;
import com.renvatec.apps.note.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordView extends BaseGUI implements View.OnClickListener, OnReceiverListener {
	/**
	 * Message codes and delays for the Handler: the recording clock ticks every 1000 ms and the
	 * seek bar follows the player every 100 ms.
	 */
	private final static int WHAT_RECORDING_UPDATE_TIME = 1;
	private final static int RECORDING_UPDATE_TIME = 1000;
	private final static int WHAT_UPDATE_MEDIA_PLAYER = 2;
	private final static int MEDIA_PLAYER_UPDATE_TIME = 100;

	/**
	 * Names are split on this character, so a name that contains it would become two entries;
	 * "a.3gp;b.3gp" splits into two names.
	 */
	public static final String SEPARATE_FILE = ";";

	private ImageView menuButton;
	private ImageView recordButton;
	private ImageView statusButton;
	private TextView playTimeTextView;
	private TextView duringTextView;
	private TextView recordTimeTextView;
	private SeekBar seekBar;

	private MediaRecorder myAudioRecorder;
	private MediaPlayer mMediaPlayer;

	private static final int NORMAL_STATUS = 0;
	private static final int PLAYING_STATUS = 1;
	private static final int RECORDING_STATUS = 2;

	/**
	 * One of the three status constants; it decides what the record and status buttons do on a
	 * tap.
	 */
	private int status = NORMAL_STATUS;
	/**
	 * The last joined string, rebuilt by convertRecordingStr.
	 */
	private String records = "";
	private int id = 0;
	private ListView mListView;
	private List<String> recordList = new ArrayList<String>();
	private RecordAdapter recordAdapter;
	/**
	 * Set when recording or playback starts; besides timing a recording, it blocks any new
	 * recording tap for 2000 ms after either start.
	 */
	private long recordingStartTime = 0;
	/**
	 * Name of the file being recorded or played; startPlaying and onReceiver fall back to the
	 * first list entry when it is not in recordList.
	 */
	private String recordingName = "";
	private Button deleteButton;
	private Button cancelButton;
	/**
	 * Set by the player tick just before it moves the seek bar, so onProgressChanged skips seeking
	 * for that change.
	 */
	private boolean isUpdateByHandler = false;
    /**
     * Lets a long press toggle a row without the following item click also opening it.
     */
    private boolean isLongPress = false;

	public RecordView(Activity activity) {
		super(activity, R.layout.record_view);

		changeTheme();
	}

	@Override
	public void onDestroy() {
		menuButton = null;
		recordButton = null;
		statusButton = null;
		playTimeTextView = null;
		duringTextView = null;
		recordTimeTextView = null;
		seekBar = null;
		status = NORMAL_STATUS;
		records = null;
		id = 0;
		recordList = null;
		recordingStartTime = 0;
		recordingName = null;
		super.onDestroy();
	}

	/**
	 * A cached colour of 0 counts as unset and falls back to the theme default; a stored value
	 * that is exactly 0 therefore also gets the default.
	 */
	public void changeTheme() {
		int theme = ThemeUtil.getCurrentTheme(mActivity);

		int backgroundColor = CacheData.getValuesIntByKey(mActivity, "background_color");
		int textColor = CacheData.getValuesIntByKey(mActivity, "text_color");

		if (backgroundColor == 0) {
			if (theme == ThemeUtil.THEME_LIGHT) {
				backgroundColor = Color.WHITE;
			} else {
				backgroundColor = mActivity.getResources().getColor(R.color.color_black_1);
			}
		}

		if (textColor == 0) {
			if (theme == ThemeUtil.THEME_LIGHT) {
				textColor = Color.BLACK;
			} else {
				textColor = Color.WHITE;
			}
		}

		deleteButton.setTextColor(textColor);
		cancelButton.setTextColor(textColor);
		playTimeTextView.setTextColor(textColor);
		duringTextView.setTextColor(textColor);
		recordTimeTextView.setTextColor(textColor);
		recordButton.setColorFilter(textColor);
		menuButton.setColorFilter(textColor);
		statusButton.setColorFilter(textColor);

		findViewById(R.id.rv_background).setBackgroundColor(backgroundColor);
		findViewById(R.id.rv_listview).setBackgroundColor(backgroundColor);
		findViewById(R.id.rv_button_control).setBackgroundColor(backgroundColor);
	}

	/**
	 * Restores the record button tint after recording turns it red; on the light theme
	 * setColorFilter(0) is used when no text colour is cached.
	 */
	private void changeRecordTheme() {
		int textColor = CacheData.getValuesIntByKey(mActivity, "text_color");
		if (textColor != 0) {
			recordButton.setColorFilter(textColor);
		} else {
			int theme = ThemeUtil.getCurrentTheme(mActivity);
			if (theme == ThemeUtil.THEME_DARK) {
				recordButton.setColorFilter(Color.WHITE);
			} else {
				recordButton.setColorFilter(0);
			}
		}
	}

	@Override
	protected void setComponent() {
		menuButton = (ImageView) findViewById(R.id.menu_button);
		recordButton = (ImageView) findViewById(R.id.record_button);
		statusButton = (ImageView) findViewById(R.id.status_button);
		playTimeTextView = (TextView) findViewById(R.id.time_textview);
		duringTextView = (TextView) findViewById(R.id.during_textview);
		recordTimeTextView = (TextView) findViewById(R.id.record_textview);
		seekBar = (SeekBar) findViewById(R.id.seek_bar);
		mListView = (ListView) findViewById(R.id.rv_listview);

		recordAdapter = new RecordAdapter(mActivity);
		mListView.setAdapter(recordAdapter);

		deleteButton = (Button) findViewById(R.id.rv_delete_button);
		cancelButton = (Button) findViewById(R.id.rv_cancel_button);

		menuButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		statusButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		makeRequest();

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
				Debug.d(RecordView.class.getName(), "change...");
				// A progress change made by the player tick is skipped once; a change from the
				// user while playing seeks the player, and the pending tick is replaced so the bar
				// resumes from the new position.
				if (isUpdateByHandler) {
					isUpdateByHandler = false;
				} else {
					if (status == PLAYING_STATUS) {
						handler.removeMessages(WHAT_UPDATE_MEDIA_PLAYER);
						mMediaPlayer.seekTo(progress);
						handler.sendEmptyMessageDelayed(WHAT_UPDATE_MEDIA_PLAYER, MEDIA_PLAYER_UPDATE_TIME);
					}
				}
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						playTimeTextView.setText(AudioUtils.getRecordingString(progress));
					}
				});
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg) {
                // With rows marked for deletion a tap toggles another row; otherwise it plays the
                // tapped name and closes the list panel.
                if (isLongPress) {
                    isLongPress = false;
                } else {
                    if (recordAdapter.isShowDeleteButton()) {
                        changeStatusRecord(position);
                    } else {
                        RecordModel recordModel = new RecordModel(null, null);
                        recordModel.setSelectedFile(recordList.get(position));
                        onReceiver(null, recordModel);
                        mListView.setVisibility(View.GONE);
                        findViewById(R.id.rv_button_control).setVisibility(View.GONE);
                    }
                }
			}
		});

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                isLongPress = true;
                changeStatusRecord(i);
                return false;
            }
        });
	}

	/**
	 * Delete is enabled only while the adapter reports marked rows; setAlpha is called only from
	 * API 11, the first level that has it, and 0.35 dims the disabled button.
	 */
	private void changeStatusRecord(int position) {
		recordAdapter.switchElement(position);
		recordAdapter.notifyDataSetChanged();
		if (recordAdapter.isShowDeleteButton()) {
			deleteButton.setEnabled(true);
			if (Build.VERSION.SDK_INT >= 11) {
				deleteButton.setAlpha(1);
			}
		} else {
			deleteButton.setEnabled(false);
			if (Build.VERSION.SDK_INT >= 11) {
				deleteButton.setAlpha((float) 0.35);
			}
		}
	}

	protected void makeRequest() {
		int permission = ContextCompat.checkSelfPermission(mActivity,
				Manifest.permission.RECORD_AUDIO);
		// 101 is the request code passed to requestPermissions; it is used nowhere else in this
		// view.
		if (permission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat
					.requestPermissions(
							mActivity,
							new String[] { Manifest.permission.RECORD_AUDIO },
							101);
		}
	}

	/**
	 * A null or empty string leaves recordList as it was rather than clearing it; "a;b" gives [a,
	 * b], and split drops trailing empty pieces, so "a;b;" also gives [a, b].
	 */
	public void setData(String records, int id) {
		this.records = records;
		this.id = id;
		if (records != null && !records.isEmpty()) {
			String[] arr = records.split(SEPARATE_FILE);
			recordList.clear();
			for (int i = 0; i < arr.length; i++) {
				recordList.add(arr[i]);
			}
		}
		normalStatus();
	}

	/**
	 * Only the record button, in red, and the running clock stay visible while recording.
	 */
	private void recording() {
		status = RECORDING_STATUS;

		recordTimeTextView.setText("00:00");

		menuButton.setVisibility(View.GONE);
		statusButton.setVisibility(View.GONE);
		playTimeTextView.setVisibility(View.GONE);
		duringTextView.setVisibility(View.GONE);
		seekBar.setVisibility(View.GONE);
		recordButton.setVisibility(View.VISIBLE);
		recordTimeTextView.setVisibility(View.VISIBLE);

		recordButton.setColorFilter(Color.RED);
	}

	/**
	 * With no records, the playback controls are hidden but keep their space, and the clock stays
	 * visible; otherwise the play controls replace the clock.
	 */
	private void normalStatus() {
		status = NORMAL_STATUS;

		if (recordList.size() == 0) {
			menuButton.setVisibility(View.INVISIBLE);
			statusButton.setVisibility(View.INVISIBLE);
			playTimeTextView.setVisibility(View.INVISIBLE);
			duringTextView.setVisibility(View.INVISIBLE);
			seekBar.setVisibility(View.INVISIBLE);
			recordTimeTextView.setVisibility(View.VISIBLE);
		} else {
			menuButton.setVisibility(View.VISIBLE);
			statusButton.setImageResource(R.drawable.play);
			statusButton.setVisibility(View.VISIBLE);
			playTimeTextView.setVisibility(View.VISIBLE);
			duringTextView.setVisibility(View.VISIBLE);
			seekBar.setVisibility(View.VISIBLE);
			recordTimeTextView.setVisibility(View.GONE);
		}

		recordButton.setVisibility(View.VISIBLE);

		changeRecordTheme();
	}

	private void playingStatus() {
		status = PLAYING_STATUS;

		menuButton.setVisibility(View.VISIBLE);
		statusButton.setVisibility(View.VISIBLE);
		statusButton.setImageResource(R.drawable.menu_pause_light);
		playTimeTextView.setVisibility(View.VISIBLE);
		duringTextView.setVisibility(View.VISIBLE);
		seekBar.setVisibility(View.VISIBLE);
		recordButton.setVisibility(View.VISIBLE);
		recordTimeTextView.setVisibility(View.GONE);

		changeRecordTheme();
	}

	@Override
	public void onClick(View v) {
		if (recordButton.equals(v)) {
			mListView.setVisibility(View.GONE);
			findViewById(R.id.rv_button_control).setVisibility(View.GONE);

			if (status == RECORDING_STATUS) {
				// stop throws when nothing was captured; that path releases the recorder, cancels
				// the clock and deletes the file so it never reaches the list.
				try {
					myAudioRecorder.stop();
				} catch (RuntimeException e) {
					// Stopped before any data was written: the empty file is dropped and not listed.
					myAudioRecorder.release();
					myAudioRecorder = null;
					handler.removeMessages(WHAT_RECORDING_UPDATE_TIME);
					new File(FileLocalUtil.getApplicationFolderPath(), recordingName).delete();
					normalStatus();
					return;
				}
				myAudioRecorder.release();
				myAudioRecorder = null;

				handler.removeMessages(WHAT_RECORDING_UPDATE_TIME);

				// Rename record
				long deltaTime = System.currentTimeMillis() - recordingStartTime;
				final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_");
				String format = formatter.format(new Date(recordingStartTime));
				format += String.valueOf(deltaTime);
				recordingName = FileLocalUtil.rename(recordingName, "record_" + format + ".3gp");

				// The new name is added to the list and then pushed to the module as the joined
				// string.
				recordList.add(recordingName);

				notifyChangeRecords();

				normalStatus();
			} else {
				// Taps within 2000 ms of the last recording or playback start are ignored, which
				// also stops a double tap from starting a second recording.
				if (System.currentTimeMillis() - recordingStartTime >= 2000) {
					// A record that is playing stops first, so the player and the recorder never run
					// together.
					if (status == PLAYING_STATUS) {
						stopPlaying();
					}
					recordingStartTime = System.currentTimeMillis();
					final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_");
					String format = formatter.format(new Date(recordingStartTime));
					// The file is first written with "0" as its length and renamed when recording
					// stops.
					recordingName = "record_" + format + "0.3gp";

					// The stop path and the failure path both release the recorder and set it to
					// null, so a new one is normally built here for each take.
					if (myAudioRecorder == null) {
						String filePath = FileLocalUtil.getApplicationFolderPath() + File.separator + recordingName;

						myAudioRecorder = new MediaRecorder();
						myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
						myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
						myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
						myAudioRecorder.setOutputFile(filePath);
					}

					try {
						myAudioRecorder.prepare();
						myAudioRecorder.start();
					} catch (IOException e) {
						e.printStackTrace();
						// The view stays out of the recording state, so no later tap stops a recorder
						// that never started.
						myAudioRecorder.release();
						myAudioRecorder = null;
						return;
					}

					// The state and the first clock tick are set only after start succeeds.
					recording();
					handler.sendEmptyMessageDelayed(WHAT_RECORDING_UPDATE_TIME, RECORDING_UPDATE_TIME);
				}
			}
		} else if (statusButton.equals(v)) {
			mListView.setVisibility(View.GONE);
			findViewById(R.id.rv_button_control).setVisibility(View.GONE);
			// Taps while recording do nothing here, because only the playing and normal states are
			// handled.
			if (status == PLAYING_STATUS) {
				stopPlaying();
			} else if (status == NORMAL_STATUS) {
				startPlaying();
			}
		} else if (menuButton.equals(v)) {
			// Toggles the list panel; an empty list shows a message instead of opening the panel.
			if (mListView.getVisibility() == View.VISIBLE) {
				mListView.setVisibility(View.GONE);
				findViewById(R.id.rv_button_control).setVisibility(View.GONE);
			} else {
				if (recordList.size() > 0) {
					showRecordList(recordList, recordingName);
				} else {
					Toast.makeText(mActivity, R.string.msg_empty, Toast.LENGTH_SHORT).show();
				}
			}
		} else if (cancelButton.equals(v)) {
			mListView.setVisibility(View.GONE);
			findViewById(R.id.rv_button_control).setVisibility(View.GONE);
		} else if (deleteButton.equals(v)) {
			// Joins the names left after the marked rows are removed, for example "a;c", and
			// passes them through onReceiver, which re-picks the current name and notifies the
			// module.
			List<String> list = recordAdapter.getDataListAfterDelete();
			String records = "";
			for (int i = 0; i < list.size(); i++) {
				if (!records.isEmpty()) {
					records += SEPARATE_FILE;
				}
				records += list.get(i);
			}
			RecordModel recordModel = new RecordModel(null, null);
			recordModel.setRecords(records);
			onReceiver("", recordModel);
			mListView.setVisibility(View.GONE);
			findViewById(R.id.rv_button_control).setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the panel with Delete disabled until a row is marked, and marks the row of
	 * currentRecordName, or -1 when that name is absent.
	 */
	private void showRecordList(List<String> dataList, String currentRecordName) {
		mListView.setVisibility(View.VISIBLE);
		findViewById(R.id.rv_button_control).setVisibility(View.VISIBLE);
		deleteButton.setEnabled(false);
		if (Build.VERSION.SDK_INT >= 11) {
			deleteButton.setAlpha((float) 0.35);
		}

		int index = -1;
		if (currentRecordName != null && !currentRecordName.isEmpty()) {
			for (int i = 0; i < dataList.size(); i++) {
				if (dataList.get(i).equals(currentRecordName)) {
					index = i;
					break;
				}
			}
		}

		recordAdapter.setDataList(dataList);
		recordAdapter.setCurentPosition(index);
		recordAdapter.notifyDataSetChanged();
	}

	/**
	 * Also stores the result in records; [a, b] gives "a;b" and an empty list gives "".
	 */
	private String convertRecordingStr() {
		records = "";
		for (int i = 0; i < recordList.size(); i++) {
			if (!records.isEmpty()) {
				records += SEPARATE_FILE;
			}
			records += recordList.get(i);
		}
		return records;
	}

	private void notifyChangeRecords() {
		// Nothing is sent when no RecordModule is registered.
		RecordModule mod = (RecordModule) ModMgr.getInstance().getModule(RecordModule.class);
		if (mod != null) {
			RecordModel recordModel = new RecordModel(null, null);
			recordModel.setRecords(convertRecordingStr());
			mod.uniqueCast(recordModel);
		}
	}

	private void startPlaying() {
		// A record that is playing stops before another starts.
		if (status == PLAYING_STATUS) {
			stopPlaying();
		}
		// When the current name is not listed, playback falls back to the first record; with an
		// empty list the name becomes "", playAudio returns false and a message is shown.
		if (!recordList.contains(recordingName)) {
			if (recordList.size() > 0) {
				recordingName = recordList.get(0);
			} else {
				recordingName = "";
			}
		}

		if (playAudio(recordingName)) {
			// Resetting the start time also starts the 2000 ms window in which taps on the record
			// button are ignored.
			recordingStartTime = System.currentTimeMillis();
			playingStatus();
			handler.sendEmptyMessageDelayed(WHAT_UPDATE_MEDIA_PLAYER, MEDIA_PLAYER_UPDATE_TIME);
		} else {
			Toast.makeText(mActivity, R.string.msg_empty, Toast.LENGTH_SHORT).show();
		}
	}

	private void stopPlaying() {
		Debug.d(RecordView.class.getName(), "stopPlaying()...");
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// Returns the buttons to the normal layout and cancels any pending player tick.
		normalStatus();
		handler.removeMessages(WHAT_UPDATE_MEDIA_PLAYER);
	}

	/**
	 * Returns false without creating a player for an empty name, and also when the file cannot be
	 * opened, in which case the player is released again.
	 */
	private boolean playAudio(String playingFile) {
		boolean played = true;
		if (playingFile == null || playingFile.isEmpty()) {
			stopPlaying();
			played = false;
		} else {
			String filePath = FileLocalUtil.getApplicationFolderPath() + File.separator + recordingName;

			mMediaPlayer = new MediaPlayer();
			try {
				mMediaPlayer.setDataSource(filePath);
				mMediaPlayer.prepare();
			} catch (IOException e) {
				// A missing or unreadable file is reported as not played.
				e.printStackTrace();
				mMediaPlayer.release();
				mMediaPlayer = null;
				return false;
			}

			mMediaPlayer.start();

			// Keep the relative seek bar position when switching to the new duration
			int currentPosition = (int) ((long) seekBar.getProgress() * mMediaPlayer.getDuration() / seekBar.getMax());

			seekBar.setMax(mMediaPlayer.getDuration());
			seekBar.setProgress(currentPosition);

			try {
				duringTextView.setText(AudioUtils.getRecordingString(mMediaPlayer.getDuration()));
			} catch (Exception e) {
				// Do nothing
			}

			mMediaPlayer.seekTo(currentPosition);

			Debug.d(RecordView.class.getName(), "max = " + mMediaPlayer.getDuration());
		}

		return played;
	}

	/**
	 * Stops whatever is active before the fields are cleared; after a recording stops here, the
	 * file keeps its first name and is not added to the list.
	 */
	public void forceClose() {
		if (status == RECORDING_STATUS) {
			try {
				myAudioRecorder.stop();
			} catch (RuntimeException e) {
				// Stopped before any data was written; the recorder is released all the same.
			}
			myAudioRecorder.release();
			myAudioRecorder = null;
			normalStatus();
			handler.removeMessages(WHAT_RECORDING_UPDATE_TIME);
		} else if (status == PLAYING_STATUS) {
			stopPlaying();
			handler.removeMessages(WHAT_UPDATE_MEDIA_PLAYER);
		}
		onDestroy();
	}

	@Override
	public void onReceiver(String modName, BaseModel baseModel) {
		// A selected file takes priority and starts playback; otherwise a records string only
		// makes the current name fall back to the first entry. Both paths then notify the module.
		if (baseModel instanceof RecordModel) {
			RecordModel recordModel = (RecordModel) baseModel;
			if (!recordModel.getSelectedFile().isEmpty()) {
				recordingName = recordModel.getSelectedFile();
				startPlaying();
			} else if (!recordModel.getRecords().isEmpty()) {
				if (!recordList.contains(recordingName)) {
					if (recordList.size() > 0) {
						recordingName = recordList.get(0);
					} else {
						recordingName = "";
					}
				}
			}
			notifyChangeRecords();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case WHAT_RECORDING_UPDATE_TIME:
					// The tick is scheduled again only while recording, so the clock stops on its
					// own once the state changes.
					if (status == RECORDING_STATUS) {
						final long deltaTime = System.currentTimeMillis() - recordingStartTime;
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								recordTimeTextView.setText(AudioUtils.getRecordingString(deltaTime));
							}
						});
						handler.sendEmptyMessageDelayed(WHAT_RECORDING_UPDATE_TIME, RECORDING_UPDATE_TIME);
					}

					break;
				case WHAT_UPDATE_MEDIA_PLAYER:
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							isUpdateByHandler = true;
							// The next tick is queued before the end check, so the stopPlaying
							// call that follows removes it and ends the loop.
							handler.sendEmptyMessageDelayed(WHAT_UPDATE_MEDIA_PLAYER, MEDIA_PLAYER_UPDATE_TIME);
							seekBar.setProgress(mMediaPlayer.getCurrentPosition());
							// When playback has reached the end the player is released and the bar
							// returns to 0.
							if (!mMediaPlayer.isPlaying()) {
								stopPlaying();
								seekBar.setProgress(0);
							}
						}
					});
					break;
			}
		}
	};
}
