package beans;

/**
 * Rows of the fans list.
 */
public class fansbeans {

    public static class RowItem {
        private Integer fa_face_img;
        private String fa_contact_name;
        private String fa_level;
        private Integer fa_check_img;

        public RowItem(Integer face_img, String contact_name, String level, Integer check_img) {
            this.fa_face_img = face_img;
            this.fa_contact_name = contact_name;
            this.fa_level = level;
            this.fa_check_img = check_img;
        }

        public int getfa_face_img() {
            return fa_face_img;
        }

        public String getfa_contact_name() {
            return fa_contact_name;
        }

        public String getfa_level() {
            return fa_level;
        }

        public int getfa_check_img() {
            return fa_check_img;
        }
    }
}
