package beans;

/**
 * Rows of the ranking list.
 */
public class rankbeans {

    public static class RowItem {
        private String rk_id;
        private Integer rk_face_img;
        private String rk_contact_name;
        private Integer rk_coins;
        private String rk_coinstxt;
        private Integer rk_addfollow;

        public RowItem(String id, Integer face_img, String contact_name, Integer coins_img, String coins_txt, Integer follow_img) {
            this.rk_id = id;
            this.rk_face_img = face_img;
            this.rk_contact_name = contact_name;
            this.rk_coins = coins_img;
            this.rk_coinstxt = coins_txt;
            this.rk_addfollow = follow_img;
        }

        public String getrk_id() {
            return rk_id;
        }

        public int getrk_face_img() {
            return rk_face_img;
        }

        public String getrk_contact_name() {
            return rk_contact_name;
        }

        public int getrk_coins() {
            return rk_coins;
        }

        public String getrk_coinstxt() {
            return rk_coinstxt;
        }

        public int getrk_addfollow() {
            return rk_addfollow;
        }
    }
}
