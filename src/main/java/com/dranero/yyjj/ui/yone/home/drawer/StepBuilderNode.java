/*
 * Builds the ordered list of flow nodes for one creation flow, chosen by an integer step type.
 * getTypeSteps fetches the shared GXMainEventManager and hands it to the YoneFlowLineGroup
 * singleton. It then builds a fresh list in which one new AutoMuxModeDoor is shared by the nodes
 * it is attached to, and some nodes are also tied to that event manager. Nodes run in the order
 * they are added, every non-empty list ends with a YoneExportFlowNode, and types without a case,
 * such as 2 or 9, get an empty list.
 */
package com.dranero.yyjj.ui.yone.home.drawer;

import com.dranero.yyjj.ui.yone.kit.auto_mux_edit.AutoMuxModeDoor;
import com.dranero.yyjj.ui.yone.kit.auto_mux_edit.MaterialAutoSignListFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.ExportPreviewFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.FrameByFrameDupFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.MaterialPreviewFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.MaterialSelectFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.MultiEditorFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.YoneExportFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.YoneSpeakerFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.choose.ChooseWiselyAtWillListFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.editor.YonePlusVideoBottomView;
import com.dranero.yyjj.ui.yone.kit.common.editor.YoneSliceView;
import com.dranero.yyjj.ui.yone.kit.common.hotnews.HotNewsGenerateTxtFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.mixmux.VideoPlusSplitFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.mixmux.YOneBottomMixMuxFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.mixmux.YOneTextMixMuxFlowNode;
import com.veltatix.base.utils.YOneLogger;
import com.zentazo.edit_business.MultiActionBarFlowNode;
import com.zentazo.edit_business.base.IFlowNode;
import com.zentazo.edit_business.base.YoneFlowLineGroup;
import com.zentazo.edit_business.gxcore.GXMainEventManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no state of its own. Each call builds new node and mode-door instances, so lists from
 * separate calls share only the GXMainEventManager singleton.
 */
public class StepBuilderNode {

    // 制作 步骤流程
    public List<IFlowNode> getTypeSteps(int curStepType) {
        //主编辑器 Node
        GXMainEventManager gxMainEventCore = GXMainEventManager.Companion.getInstance();
        //attach LifeCycler
        YoneFlowLineGroup.getInstance().lifeCyclerMainEventCore(gxMainEventCore);
        // Each case fills the list with double-brace initialization: an anonymous ArrayList
        // subclass whose instance initializer calls add. The nodes and the mode door exist only
        // inside that initializer, and as an anonymous class in an instance method it also holds a
        // reference to this StepBuilderNode.
        List<IFlowNode> stepNodeList;
        // Cases are matched by value, not by position (8 comes after 10). The values 1, 3, 5, 7
        // and 8 are the modes that Home2SelectDialog.getEditMode can return.
        switch (curStepType) {
            case 0:
                // Seven nodes: material select, material preview, multi editor, action bar,
                // speaker, export preview, export.
                stepNodeList = new ArrayList<IFlowNode>() {
                    {
                        // The empty braces make an anonymous subclass of AutoMuxModeDoor. Cases 4,
                        // 5 and 6 create the plain class instead.
                        AutoMuxModeDoor modeDoor = new AutoMuxModeDoor() {
                        };
                        MultiEditorFlowNode multiEditorFlowNode = new MultiEditorFlowNode();
                        // The multi editor is tied to the event core and not to the mode door.
                        // Every case that ties the multi editor to anything attaches it the same
                        // way.
                        multiEditorFlowNode.attachMainEventCore(gxMainEventCore);
                        // The action bar gets the event core through its constructor and then the
                        // mode door, so it is the one node here linked to both.
                        MultiActionBarFlowNode gxEditTabFlowNode = new MultiActionBarFlowNode(gxMainEventCore);
                        gxEditTabFlowNode.attachModeDoor(modeDoor);
                        // Every case that has a speaker node builds it with the same arguments, 2
                        // and "speaker-bottom".
                        YoneSpeakerFlowNode speakerFlowNode = new YoneSpeakerFlowNode(2, "speaker-bottom");
                        ExportPreviewFlowNode previewFlowNode = new ExportPreviewFlowNode();
                        speakerFlowNode.attachModeDoor(modeDoor);
                        previewFlowNode.attachModeDoor(modeDoor);
                        MaterialSelectFlowNode materialSelectFlowNode = new MaterialSelectFlowNode();
                        materialSelectFlowNode.attachModeDoor(modeDoor);
                        MaterialPreviewFlowNode materialPreviewFlowNode = new MaterialPreviewFlowNode();
                        materialPreviewFlowNode.attachModeDoor(modeDoor);
                        add(materialSelectFlowNode);
                        add(materialPreviewFlowNode);
                        add(multiEditorFlowNode);
                        add(gxEditTabFlowNode);
                        add(speakerFlowNode);
                        add(previewFlowNode);
                        // Export comes last and has no attach call. Every case adds it in the same
                        // way.
                        add(new YoneExportFlowNode());
                    }
                };
                break;
            case 1:
                stepNodeList = new ArrayList<IFlowNode>() {
                    {
                        AutoMuxModeDoor modeDoor = new AutoMuxModeDoor() {
                        };
                        MultiEditorFlowNode multiEditorFlowNode = new MultiEditorFlowNode();
                        MaterialSelectFlowNode materialSelectFlowNode = new MaterialSelectFlowNode();
                        materialSelectFlowNode.attachModeDoor(modeDoor);
                        multiEditorFlowNode.attachMainEventCore(gxMainEventCore);
                        MultiActionBarFlowNode gxEditTabFlowNode = new MultiActionBarFlowNode(gxMainEventCore);
                        gxEditTabFlowNode.attachModeDoor(modeDoor);
                        YoneSpeakerFlowNode speakerFlowNode = new YoneSpeakerFlowNode(2, "speaker-bottom");
                        speakerFlowNode.attachModeDoor(modeDoor);
                        ExportPreviewFlowNode previewFlowNode = new ExportPreviewFlowNode();
                        previewFlowNode.attachModeDoor(modeDoor);
                        MaterialPreviewFlowNode materialPreviewFlowNode = new MaterialPreviewFlowNode();
                        materialPreviewFlowNode.attachModeDoor(modeDoor);
                        add(materialSelectFlowNode);
                        add(materialPreviewFlowNode);
                        add(multiEditorFlowNode);
                        // The only difference from case 0 is this slice view, placed between the
                        // multi editor and the action bar, which makes eight nodes. Like export,
                        // it gets no mode door.
                        add(new YoneSliceView(0, "bottom-node-slice-bottom"));
                        add(gxEditTabFlowNode);
                        add(speakerFlowNode);
                        add(previewFlowNode);
                        add(new YoneExportFlowNode());
                    }
                };

                break;

            case 3:
                // Adds the same seven nodes in the same order as case 0. Only the order in which
                // nodes are built and given the mode door differs, and that does not change their
                // places in the list.
                stepNodeList = new ArrayList<IFlowNode>() {
                    {
                        AutoMuxModeDoor modeDoor = new AutoMuxModeDoor() {
                        };
                        MultiEditorFlowNode multiEditorFlowNode = new MultiEditorFlowNode();
                        MaterialSelectFlowNode materialSelectFlowNode = new MaterialSelectFlowNode();
                        multiEditorFlowNode.attachMainEventCore(gxMainEventCore);
                        MultiActionBarFlowNode gxEditTabFlowNode = new MultiActionBarFlowNode(gxMainEventCore);
                        gxEditTabFlowNode.attachModeDoor(modeDoor);
                        YoneSpeakerFlowNode speakerFlowNode = new YoneSpeakerFlowNode(2, "speaker-bottom");
                        speakerFlowNode.attachModeDoor(modeDoor);
                        ExportPreviewFlowNode previewFlowNode = new ExportPreviewFlowNode();
                        previewFlowNode.attachModeDoor(modeDoor);
                        materialSelectFlowNode.attachModeDoor(modeDoor);
                        MaterialPreviewFlowNode materialPreviewFlowNode = new MaterialPreviewFlowNode();
                        materialPreviewFlowNode.attachModeDoor(modeDoor);
                        add(materialSelectFlowNode);
                        add(materialPreviewFlowNode);
                        add(multiEditorFlowNode);
                        add(gxEditTabFlowNode);
                        add(speakerFlowNode);
                        add(previewFlowNode);
                        add(new YoneExportFlowNode());
                    }
                };
                break;

            case 4:
                // Shortest flow: material select, frame-by-frame duplication, export. No node here
                // is tied to the main event core, and the mode door is the plain class.
                stepNodeList = new ArrayList<IFlowNode>() {
                    {
                        AutoMuxModeDoor modeDoor = new AutoMuxModeDoor();
                        MaterialSelectFlowNode materialSelectFlowNode = new MaterialSelectFlowNode();
                        materialSelectFlowNode.attachModeDoor(modeDoor);
                        FrameByFrameDupFlowNode frameDupFlowNode = new FrameByFrameDupFlowNode();
                        frameDupFlowNode.attachModeDoor(modeDoor);
                        add(materialSelectFlowNode);

                        add(frameDupFlowNode);
                        add(new YoneExportFlowNode());
                    }
                };
                break;
            case 5:
                stepNodeList = new ArrayList<IFlowNode>() {
                    {
                        AutoMuxModeDoor modeDoor = new AutoMuxModeDoor();
                        MultiEditorFlowNode multiEditorFlowNode = new MultiEditorFlowNode();
                        multiEditorFlowNode.attachMainEventCore(gxMainEventCore);
                        MultiActionBarFlowNode gxEditTabFlowNode = new MultiActionBarFlowNode(gxMainEventCore);
                        gxEditTabFlowNode.attachModeDoor(modeDoor);
                        MaterialSelectFlowNode materialSelectFlowNode = new MaterialSelectFlowNode();
                        MaterialAutoSignListFlowNode autoSignListFlowNode = new MaterialAutoSignListFlowNode();
                        YoneSpeakerFlowNode speakerFlowNode = new YoneSpeakerFlowNode(2, "speaker-bottom");
                        ExportPreviewFlowNode exportPreviewFlowNode = new ExportPreviewFlowNode();
                        materialSelectFlowNode.attachModeDoor(modeDoor);
                        autoSignListFlowNode.attachModeDoor(modeDoor);
                        speakerFlowNode.attachModeDoor(modeDoor);
                        exportPreviewFlowNode.attachModeDoor(modeDoor);
                        MaterialPreviewFlowNode materialPreviewFlowNode = new MaterialPreviewFlowNode();
                        materialPreviewFlowNode.attachModeDoor(modeDoor);
                        add(materialSelectFlowNode);
                        add(materialPreviewFlowNode);
                        // The auto sign list goes between the material preview and the multi
                        // editor, making eight nodes. Apart from it, case 5 has the same nodes as
                        // case 0.
                        add(autoSignListFlowNode);
                        add(multiEditorFlowNode);
                        add(gxEditTabFlowNode);
                        add(speakerFlowNode);
                        add(exportPreviewFlowNode);
                        add(new YoneExportFlowNode());
                    }
                };
                break;
            case 6:

                // Five nodes. Only the material selector gets the mode door, while the multi
                // editor, the plus-video bottom view and the export preview are added as built,
                // with no attach call.
                stepNodeList = new ArrayList<IFlowNode>() {
                    {
                        AutoMuxModeDoor modeDoor = new AutoMuxModeDoor();
                        MaterialSelectFlowNode materialSelectFlowNode = new MaterialSelectFlowNode();
                        materialSelectFlowNode.attachModeDoor(modeDoor);
                        YonePlusVideoBottomView plusVideoBottomView = new YonePlusVideoBottomView();
                        add(materialSelectFlowNode);
                        add(new MultiEditorFlowNode());
                        add(plusVideoBottomView);
                        add(new ExportPreviewFlowNode());
                        add(new YoneExportFlowNode());
                    }
                };
                break;

            case 7:
                // Eight nodes and no material preview. After the material select come the split
                // node, the multi editor and the two mix-mux nodes, then speaker, export preview
                // and export.
                stepNodeList = new ArrayList<IFlowNode>() {
                    {
                        AutoMuxModeDoor modeDoor = new AutoMuxModeDoor() {
                        };
                        VideoPlusSplitFlowNode splitFlowNode = new VideoPlusSplitFlowNode();

                        YOneBottomMixMuxFlowNode muxFlowNode = new YOneBottomMixMuxFlowNode();
                        YoneSpeakerFlowNode speakerFlowNode = new YoneSpeakerFlowNode(2, "speaker-bottom");

                        YOneTextMixMuxFlowNode textMuxFlowNode = new YOneTextMixMuxFlowNode();
                        ExportPreviewFlowNode previewFlowNode = new ExportPreviewFlowNode();

                        MaterialSelectFlowNode materialSelectFlowNode = new MaterialSelectFlowNode();
                        MultiEditorFlowNode multiEditorFlowNode = new MultiEditorFlowNode();
                        multiEditorFlowNode.attachMainEventCore(gxMainEventCore);
                        // The multi editor and both mix-mux nodes are tied to the event core. The
                        // export preview in this case gets no mode door.
                        muxFlowNode.attachMainEventCore(gxMainEventCore);
                        textMuxFlowNode.attachMainEventCore(gxMainEventCore);

                        splitFlowNode.attachModeDoor(modeDoor);
                        muxFlowNode.attachModeDoor(modeDoor);
                        speakerFlowNode.attachModeDoor(modeDoor);
                        textMuxFlowNode.attachModeDoor(modeDoor);
                        materialSelectFlowNode.attachModeDoor(modeDoor);
                        add(materialSelectFlowNode);
                        add(splitFlowNode);
                        add(multiEditorFlowNode);
                        add(muxFlowNode);
                        add(textMuxFlowNode);
                        add(speakerFlowNode);
                        add(previewFlowNode);
                        add(new YoneExportFlowNode());
                    }
                };
                break;

            case 10:
                // The only flow that does not start with material selection. It opens with the
                // hot-news text generator and has six nodes in all.
                stepNodeList = new ArrayList<IFlowNode>() {
                    {
                        AutoMuxModeDoor modeDoor = new AutoMuxModeDoor() {
                        };
                        YoneSpeakerFlowNode speakerFlowNode = new YoneSpeakerFlowNode(2, "speaker-bottom");
                        speakerFlowNode.attachModeDoor(modeDoor);
                        ExportPreviewFlowNode previewFlowNode = new ExportPreviewFlowNode();
                        previewFlowNode.attachModeDoor(modeDoor);
                        MultiEditorFlowNode multiEditorFlowNode = new MultiEditorFlowNode();
                        multiEditorFlowNode.attachMainEventCore(gxMainEventCore);
                        HotNewsGenerateTxtFlowNode generateTxtFlowNode = new HotNewsGenerateTxtFlowNode();
                        // The text generator is tied to both the event core and the mode door,
                        // like the action bar that follows the multi editor.
                        generateTxtFlowNode.attachMainEventCore(gxMainEventCore);
                        generateTxtFlowNode.attachModeDoor(modeDoor);

                        MultiActionBarFlowNode gxEditTabFlowNode = new MultiActionBarFlowNode(gxMainEventCore);
                        gxEditTabFlowNode.attachModeDoor(modeDoor);

                        add(generateTxtFlowNode);
                        add(multiEditorFlowNode);
                        add(gxEditTabFlowNode);
                        add(speakerFlowNode);
                        add(previewFlowNode);
                        add(new YoneExportFlowNode());
                    }
                };
                break;

            case 8:
                // Like case 0, except that the choose list sits between the material preview and
                // the multi editor, making eight nodes.
                stepNodeList = new ArrayList<IFlowNode>() {
                    {
                        AutoMuxModeDoor modeDoor = new AutoMuxModeDoor() {
                        };
                        MultiEditorFlowNode multiEditorFlowNode = new MultiEditorFlowNode();
                        multiEditorFlowNode.attachMainEventCore(gxMainEventCore);
                        MaterialSelectFlowNode materialSelectFlowNode = new MaterialSelectFlowNode();
                        materialSelectFlowNode.attachModeDoor(modeDoor);
                        ChooseWiselyAtWillListFlowNode chooseListFlowNode = new ChooseWiselyAtWillListFlowNode();
                        chooseListFlowNode.attachModeDoor(modeDoor);
                        // The choose list is the one node in this case, besides the action bar,
                        // that gets both the mode door and the event core.
                        chooseListFlowNode.attachMainEventCore(gxMainEventCore);

                        MultiActionBarFlowNode gxEditTabFlowNode = new MultiActionBarFlowNode(gxMainEventCore);
                        gxEditTabFlowNode.attachModeDoor(modeDoor);
                        YoneSpeakerFlowNode speakerFlowNode = new YoneSpeakerFlowNode(2, "speaker-bottom");
                        speakerFlowNode.attachModeDoor(modeDoor);
                        ExportPreviewFlowNode previewFlowNode = new ExportPreviewFlowNode();
                        previewFlowNode.attachModeDoor(modeDoor);
                        MaterialPreviewFlowNode materialPreviewFlowNode = new MaterialPreviewFlowNode();
                        materialPreviewFlowNode.attachModeDoor(modeDoor);
                        add(materialSelectFlowNode);
                        add(materialPreviewFlowNode);
                        add(chooseListFlowNode);
                        add(multiEditorFlowNode);
                        add(gxEditTabFlowNode);
                        add(speakerFlowNode);
                        add(previewFlowNode);
                        add(new YoneExportFlowNode());
                    }
                };
                break;
            default:
                // Types with no case get an empty ArrayList rather than null, so callers can
                // iterate the result without a null check.
                stepNodeList = new ArrayList<>();
        }
        // Runs for every type, including those that fall to the empty default, so the log shows
        // which flow was requested.
        YOneLogger.e("StepAdapter ---> funtype" + curStepType);
        return stepNodeList;
    }
}
