package com.dranero.yyjj.ui.yone.line;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ui.yone.kit.common.MultiEditorFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.YoneSpeakerFlowNode;
import com.zentazo.edit_business.MultiActionBarFlowNode;
import com.zentazo.lib_base.view.DialogPoolHelper;

import com.veltatix.engine.bean.MeicamCaptionClip;
import com.veltatix.engine.bean.MeicamStickerCaptionTrack;
import com.veltatix.engine.bean.MeicamTimeline;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** funType 10: a narration written for a picked hot title, over picked pictures, then the editor line. */
@RunWith(RobolectricTestRunner.class)
public class HotNewsLineTest {
    private EditLine line;

    @Before
    public void signIn() throws Exception {
        line = new EditLine();
    }

    @After
    public void stop() {
        line.stop();
    }

    @Test
    public void writesTheNarrationOverThePictures() throws Exception {
        File picture = line.media("image.jpg", 0);
        line.start(10);
        RecyclerView titles = EditLine.await(() -> {
            RecyclerView rv = line.flow.findViewById(R.id.rvTextListView);
            return rv != null && rv.getAdapter().getItemCount() == 3 ? rv : null;
        });
        titles.findViewHolderForAdapterPosition(0).itemView.performClick();
        line.flow.findViewById(R.id.ivGenerateBtn).performClick();
        assertEquals("热点新闻每次固定扣除10点", line.confirmTip());
        EditText text = EditLine.await(() -> {
            EditText t = line.flow.findViewById(R.id.edTextView);
            return t.length() > 0 ? t : null;
        });
        String first = text.getText().toString();
        assertTrue(first, first.contains("城市夜跑成为年轻人新爱好") && first.length() >= 50);
        assertEquals(90, line.account.recharge.getIntValue("foreverPoint"));
        // "重新生成" words it anew, one repeat fewer, no points taken.
        TextView again = line.flow.findViewById(R.id.ivReloadText);
        again.performClick();
        String narration = EditLine.await(() -> first.contentEquals(text.getText()) || DialogPoolHelper.dialogIsShow() ? null : text.getText().toString());
        assertTrue(narration, narration.startsWith("大家好，今天来聊一聊城市夜跑成为年轻人新爱好"));
        assertEquals("重新生成(2)", again.getText().toString());
        assertEquals(90, line.account.recharge.getIntValue("foreverPoint"));
        RecyclerView pictures = line.flow.findViewById(R.id.rvBottomHorImgList);
        pictures.findViewHolderForAdapterPosition(0).itemView.performClick();
        RecyclerView gallery = EditLine.await(() -> {
            RecyclerView rv = line.flow.findViewById(R.id.rv_material_list);
            return rv != null && rv.getChildCount() > 0 ? rv : null;
        });
        gallery.getChildAt(0).performClick();
        EditLine.idle();
        line.flow.findViewById(R.id.tv_selected_confirm).performClick();
        EditLine.idle();
        line.flow.findViewById(R.id.ivGoMakeBtn).performClick();
        EditLine.await(() -> line.group().getCurFlowNode() instanceof MultiEditorFlowNode);
        // The picture lasts as long as the narration is read (14 characters a second), one
        // caption a second over it.
        MeicamTimeline timeline = line.group().getEditorContext().getCoreTimeLine();
        assertEquals(1, timeline.getVideoTrack(0).getClipCount());
        assertEquals(narration.length() * 1_000_000L / 14, timeline.getDuration(), 1);
        MeicamStickerCaptionTrack captions = timeline.findStickCaptionTrack(line.group().getEditorContext().getSupply().getSignCaptionTrackIndex());
        assertEquals((narration.length() + 13) / 14, captions.getClipCount());
        assertEquals(narration.substring(0, 14).replaceAll("[\\p{P}\\p{S}\\s]", ""), ((MeicamCaptionClip) captions.getCaptionStickerClip(0)).getText());
    


        // The slice's cost tip, "下一步" to the action bar, its confirm, then the speaker.
        TextView gain = line.flow.findViewById(R.id.tv_slice_gain_btn);
        gain.performClick();
        line.confirmTip();
        EditLine.await(() -> "下一步".contentEquals(gain.getText()) && !DialogPoolHelper.dialogIsShow());
        gain.performClick();
        EditLine.await(() -> line.group().getCurFlowNode() instanceof MultiActionBarFlowNode);
        EditLine.idle();
        gain.performClick();
        assertEquals("确认后下一步将无法进行修改", line.confirmTip());
        EditLine.await(() -> line.group().getCurFlowNode() instanceof YoneSpeakerFlowNode);
        // At the speaker the picture and its captions stand as built; no voice is read in yet.
        assertEquals(1, timeline.getVideoTrack(0).getClipCount());
        assertEquals((narration.length() + 13) / 14, timeline.findStickCaptionTrack(line.group().getEditorContext().getSupply().getSignCaptionTrackIndex()).getClipCount());
        assertEquals(0, timeline.getAudioTrackCount());
        // The dub tab (no music: "取消") opens with its first voice chosen.
        line.flow.findViewById(R.id.ll_config_dub_vg).performClick();
        EditLine.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg_left).performClick();
        EditLine.idle();
        RecyclerView voices = line.flow.findViewById(R.id.rv_speaker_list);
        assertTrue(voices.getChildAt(0).findViewById(R.id.iv_acotr_speaker_choose).isShown());
        // The voice reads the narration in (250 ms a character) on the first audio track; the
        // picture is stretched to it, its end copied on where the stretch falls short, and the
        // narration is captioned once, phrase by phrase as the voice reads it ("大家好，" the first second).
        line.flow.findViewById(R.id.fl_confirm_group).performClick();
        EditLine.await(() -> timeline.getAudioTrackCount() > 0 && timeline.getAudioTrack(0).getClipCount() == 1 && !DialogPoolHelper.dialogIsShow());
        long voice = narration.length() * 250_000L;
        assertEquals(voice, timeline.getAudioTrack(0).getDuration());
        String spoken = line.timeline();
        assertTrue(spoken, spoken.startsWith("22500 ms; clips 0-18826 18826-20663 20663-22500; audio 0-22500;"));
        StringBuilder words = new StringBuilder();
        for (MeicamStickerCaptionTrack track : timeline.getStickerCaptionTrackList()) {
            for (int i = 0; i < track.getClipCount(); i++) {
                words.append(((MeicamCaptionClip) track.getCaptionStickerClip(i)).getText());
            }
        }
        assertEquals(narration.replaceAll("[\\p{P}\\p{S}\\s]", ""), words.toString());
        captions = timeline.findStickCaptionTrack(line.group().getEditorContext().getSupply().getSignCaptionTrackIndex());
        MeicamCaptionClip opening = (MeicamCaptionClip) captions.getCaptionStickerClip(0);
        assertEquals("大家好", opening.getText());
        assertEquals(1_000_000L, opening.getOutPoint());
        assertEquals(voice, captions.getCaptionStickerClip(captions.getClipCount() - 1).getOutPoint());
        // The editor's next, the preview's export: the saved file.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(line.export().toPath()));
    }
}
