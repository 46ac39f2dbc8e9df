/*
 * Background music bottom panel: it shows the chosen track's title, elapsed and total time, a
 * volume slider and a play/pause button, all driving the shared AudioPlayer singleton. attachView
 * inflates the layout and registers a detach hook that stops playback, then adds the view and
 * wires it. The track comes in from the parent through the channel; tapping the choose area stops
 * playback and asks the parent to open music selection. Volume is kept as a percentage in the
 * editor's music info and sent to the player as a fraction. getAudioBgMusic stamps the current
 * volume onto the track before returning it.
 */
package com.dranero.yyjj.ui.yone.kit.common.sec;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.zentazo.edit_business.base.INodeHelper;
import com.veltatix.base.utils.FormatUtils;
import com.veltatix.base.utils.ToastUtils;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.myvideo.view.MYSeekBarTextView;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.util.AudioPlayer;
import com.zentazo.edit_platform.util.AudioUtil;

import java.util.HashMap;
import java.util.Map;

public class YOneMusicBottom {
    private final String tag = "select-music-view";
    private YoneEditorContext mEditorContext;
    private MYSeekBarTextView mViewSeekBar;
    private ViewGroup mChooseMusicView;
    private TextView mChooseMudicInfo;
    private View contentView;


    private TextView mTvMusicTime;
    private AudioUtil.MusicInfo mAudioSelectMusic;
    //当前的音乐在播放中;
    private boolean isPlay;
    private ImageView mPlayControl;
    /**
     * Slider value from 0 to 100, copied onto the track by getAudioBgMusic.
     */
    private int volumnProgress;//滑动seekBar的音量大小

    //当处理完成子视图的时候，则会发送一个消息出去.message-flow
    private INodeHelper.IChildNodeChannel childNodeChannel = new INodeHelper.AbsChildNodeChannel() {
        @Override
        public void notifyNodeBundle(Map<Integer, Object> bundle) {
            if (bundle.containsKey(INodeHelper.NodeHelperEvent.helper_event_audio_select_music)) {
                // A null value is accepted and resets the time label to 0 / 0 through the
                // listener's else branch.
                mAudioSelectMusic = (AudioUtil.MusicInfo) bundle.get(INodeHelper.NodeHelperEvent.helper_event_audio_select_music);
                // Passing trimIn as the position makes the label start at zero elapsed, e.g.
                // trimIn 2,000,000 and trimOut 32,000,000 show 0 over 30,000,000 microseconds.
                playListener.onGetCurrentPos(mAudioSelectMusic != null ? (int) mAudioSelectMusic.getTrimIn() : 0);
                if (mAudioSelectMusic != null) {
                    String title = mAudioSelectMusic.getTitle();
                    // Titles longer than 8 characters keep only their first 8, e.g. a 12-character
                    // title shows 8.
                    if (!TextUtils.isEmpty(title) && title.length() > 8) {
                        title = title.substring(0, 8);
                    }
                    mChooseMudicInfo.setText(title);
                }
                AudioPlayer.getInstance().setPlayListener(playListener);//重新加入监听;
            }
        }
    };

    //音乐播放的监听器
    private AudioPlayer.OnPlayListener playListener = new AudioPlayer.OnPlayListener() {
        @Override
        public void onMusicPlay() {
            mPlayControl.setImageResource(R.mipmap.yone_icon_try_pause_n);
        }

        @Override
        public void onMusicStop() {
            // Clearing the flag here means the next play click starts playback again instead of
            // trying to stop it.
            isPlay = false;
            mPlayControl.setImageResource(R.mipmap.yone_icon_try_play_n);
        }

        @Override
        public void onGetCurrentPos(int pos) {
            if (mAudioSelectMusic != null) {
                // Elapsed time is measured from the trimmed start, and the total is the trimmed
                // length.
                long currentPos = (pos - mAudioSelectMusic.getTrimIn());//获取点
                long imePos = mAudioSelectMusic.getTrimOut() - mAudioSelectMusic.getTrimIn();//获取多长时间;
                String strPlayingTime = FormatUtils.microsecond2Time(currentPos) + " / " + FormatUtils.microsecond2Time(imePos);
                mTvMusicTime.setText(strPlayingTime);
            } else {
                String strPlayingTime = FormatUtils.microsecond2Time(0L) + " / " + FormatUtils.microsecond2Time(0L);
                mTvMusicTime.setText(strPlayingTime);
            }
        }
    };

    public INodeHelper.IChildNodeChannel attachView(YoneEditorContext editorContext, ViewGroup parentView) {
        this.mEditorContext = editorContext;
        this.contentView = LayoutInflater.from(parentView.getContext()).inflate(getViewLayoutId(), parentView, false);
        this.contentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Leaving the screen stops the shared player and resets the flag, so music does
                // not keep playing after the panel is gone.
                AudioPlayer.getInstance().stopPlay();
                isPlay = false;
            }
        });
        parentView.addView(contentView);
        initView(contentView);
        return childNodeChannel;
    }


    private int getViewLayoutId() {
        return R.layout.yone_view_bottom_music;
    }

    private void initView(View contentView) {
        mViewSeekBar = contentView.findViewById(R.id.view_seek_bar);
        mChooseMusicView = contentView.findViewById(R.id.ll_choose_music);
        mChooseMudicInfo = contentView.findViewById(R.id.tv_choose_music_info);
        mPlayControl = contentView.findViewById(R.id.iv_playorpause);
        mTvMusicTime = contentView.findViewById(R.id.mTvMusicTime);
        mViewSeekBar.setIntToTextFunction(new MYSeekBarTextView.IntToTextFunction() {
            @Override
            public String parseIntToText(int tag) {
                // Shows the slider value as a percentage, e.g. 40 becomes "40%".
                return tag + "%";
            }
        });
        //设置当前音乐的音量;
        mViewSeekBar.setProgress(mEditorContext.getMusicInfo().getMusicVolumn());
        volumnProgress = mEditorContext.getMusicInfo().getMusicVolumn();
        mViewSeekBar.setMax(100);
        //应用当前的seekbar的变化.
        AudioPlayer.getInstance().setMusicVoleme(mEditorContext.getMusicInfo().getMusicVolumn() / 100.0f);
        // Restores the title if a track was already chosen before this setup.
        if (mAudioSelectMusic != null) {
            String title = mAudioSelectMusic.getTitle();
            if (!TextUtils.isEmpty(title) && title.length() > 8) {
                title = title.substring(0, 8);
            }
            mChooseMudicInfo.setText(title);
        }
        mViewSeekBar.setOnSeekBarChangeListener(new MYSeekBarTextView.OnSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(int progress, String text) {
                YOneLogger.e("-----------stop track:" + progress);
                // Volume is saved and applied only when the user lifts the finger, so values
                // passed during the drag are not stored.
                volumnProgress = progress;
                mEditorContext.getMusicInfo().setMusicVolumn(volumnProgress);
                AudioPlayer.getInstance().setMusicVoleme(progress / 100.0f);
            }
        });
        mPlayControl.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // Playback needs a chosen track; getAudioBgMusic also copies the current volume
                // onto it.
                if (getAudioBgMusic() == null) {
                    ToastUtils.showShort("请先选择背景音乐");
                } else {
                    if (isPlay) {
                        AudioPlayer.getInstance().stopPlay();
                        isPlay = false;
                    } else {
                        //播放控制
                        AudioPlayer.getInstance().setCurrentMusic(mAudioSelectMusic, false);
                        AudioPlayer.getInstance().startPlay();
                        isPlay = true;
                    }
                }
            }
        });
        //选择音乐界面控制
        mChooseMusicView.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // Playback is stopped before the parent opens music selection, so the preview does
                // not keep playing during selection.
                AudioPlayer.getInstance().stopPlay();//需要关闭音乐的控制
                isPlay = false;
                valueMap.clear();
                valueMap.put(INodeHelper.NodeHelperEvent.helper_event_bottom_music_select, 0);
                childNodeChannel.sendNodeBundle(valueMap, tag);
            }
        });
    }

    private Map<Integer, Object> valueMap = new HashMap<>();
    //音频的控制

    public AudioUtil.MusicInfo getAudioBgMusic() {
        if (mAudioSelectMusic != null) {
            // Copies the current slider percentage onto the track each time it is read, so callers
            // get the latest volume.
            mAudioSelectMusic.setLogicVolumn(volumnProgress);
        }
        return mAudioSelectMusic;
    }

    public void reAttachListener() {
        // Registers this panel's listener on the shared player again, as the channel does after a
        // new track arrives.
        AudioPlayer.getInstance().setPlayListener(playListener);
    }

    public void stopPlay() {
        AudioPlayer.getInstance().stopPlay();
    }
}
