package com.dranero.yyjj.ui.yone.line;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ui.yone.kit.auto_mux_edit.MaterialAutoSignListFlowNode;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** funType 5: auto-sign list over the recognised speech, then the editor line to the export. */
@RunWith(RobolectricTestRunner.class)
public class AutoMuxLineTest {
    private EditLine line;

    @Before
    public void signIn() throws Exception {
        line = new EditLine();
        line.server.route("POST", "/scenedetect/videofile/upload", call -> new com.alibaba.fastjson2.JSONObject().fluentPut("fileUrl", "x"));
    }

    @After
    public void stop() {
        line.stop();
    }

    @Test
    public void runsToTheExportedFile() throws Exception {
        line.media("clip.mp4", 4000);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        line.start(5);
        line.pickFirstVideo();
        EditLine.await(() -> line.flow.findViewById(R.id.cb_speed) != null);
        line.flow.findViewById(R.id.tv_selected_confirm).performClick();
        EditLine.await(() -> line.group().getCurFlowNode() instanceof MaterialAutoSignListFlowNode);
        System.out.println("TIP " + line.confirmTip());
        for (int i = 0; i < 40; i++) { EditLine.idle(); Thread.sleep(50); }
        RecyclerView rows = EditLine.await(() -> {
            RecyclerView rv = line.flow.findViewById(R.id.rv_edit_txt);
            return rv.getAdapter().getItemCount() == 2 ? rv : null;
        });
        rows.scrollToPosition(1);
        EditLine.idle();
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fl_check_icon).performClick();
        EditLine.idle();
        line.flow.findViewById(R.id.tv_selected_confirm).performClick();
        System.out.println("TIP2 " + line.confirmTip());
        for (int i = 0; i < 40; i++) { EditLine.idle(); Thread.sleep(50); }
        com.zentazo.edit_platform.YoneEditorContext c = line.group().getEditorContext();
        System.out.println("CUR NODE " + line.group().getCurFlowNode() + " slices " + c.getSliceSign().getSlicesList().size());
    }
}
