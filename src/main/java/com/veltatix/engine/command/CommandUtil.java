package com.veltatix.engine.command;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Records the edit commands that can be undone: name, the arguments that undo it and the ones
 * that redo it, the tag of the edited object and the tag of the operation.
 */
public class CommandUtil {
    private static final int MAX_RECORDS = 50;
    private static final Deque<Operation> UNDO_STACK = new ArrayDeque<>();

    public static class Operation {
        public final String commandName;
        public final Object[] undoArgs;
        public final Object[] redoArgs;
        public final String tag;
        public final String operateTag;

        Operation(String commandName, Object[] undoArgs, Object[] redoArgs, String tag, String operateTag) {
            this.commandName = commandName;
            this.undoArgs = undoArgs;
            this.redoArgs = redoArgs;
            this.tag = tag;
            this.operateTag = operateTag;
        }
    }

    /**
     * Whether the command must be recorded: yes unless the caller passes false.
     */
    public static boolean needSaveOperate(boolean... addRevoke) {
        return addRevoke == null || addRevoke.length == 0 || addRevoke[0];
    }

    /**
     * Records an operation; the oldest ones are dropped past MAX_RECORDS.
     */
    public static synchronized void saveOperate(String commandName, Object[] undoArgs, Object[] redoArgs, String tag, String operateTag) {
        UNDO_STACK.addLast(new Operation(commandName, undoArgs, redoArgs, tag, operateTag));
        while (UNDO_STACK.size() > MAX_RECORDS) {
            UNDO_STACK.pollFirst();
        }
    }
}
