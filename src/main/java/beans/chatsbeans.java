package beans;

/**
 * Rows of the chats list: the contact's face, name, last message and when it came.
 */
public class chatsbeans {

    public static class RowItem {
        public Integer chats_face_img;
        public String chats_contact_name;
        public String chats_small_msg;
        public String chats_track;

        public RowItem(Integer face_img, String contact_name, String small_msg, String track) {
            this.chats_face_img = face_img;
            this.chats_contact_name = contact_name;
            this.chats_small_msg = small_msg;
            this.chats_track = track;
        }
    }
}
