/*
 * Message constants: chat kinds that each carry a fixed numeric index, plus plain enums for
 * message category and owning chat kind.
 */
package com.sankuai.xm.base;

public class BaseConst {

    public enum ChatType {
        chat(10),
        groupchat(11),
        pubchat(20);

        private int index;

        /**
         * The index is separate from the ordinal: chat has ordinal 0 but index 10.
         */
        ChatType(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    public enum RhinoMsgCategory {
        image,//图片类型
        media,//语音、视频类型
        document,//文件类型
        other,//其他类型
    }

    public enum RhinoMsgOwnerType {
        chat,//单聊消息
        groupchat,//群组消息
        pubchat,//pub消息
    }
}
