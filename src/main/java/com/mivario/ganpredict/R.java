package com.mivario.ganpredict;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int dim=0x7f040000;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int bt_connexion_on=0x7f020001;
        public static final int bt_deconnexion_on=0x7f020002;
        public static final int bt_envoyer_on=0x7f020003;
        public static final int bt_info_blanc=0x7f020004;
        public static final int bt_inondation=0x7f020005;
        public static final int bt_neige=0x7f020006;
        public static final int bt_observation=0x7f020007;
        public static final int bt_pcs=0x7f020008;
        public static final int bt_photo=0x7f020009;
        public static final int bt_retour=0x7f02000a;
        public static final int bt_risques=0x7f02000b;
        public static final int bt_submersion=0x7f02000c;
        public static final int bt_tempete=0x7f02000d;
        public static final int header=0x7f02000e;
        public static final int ic_launcher=0x7f02000f;
        public static final int icon=0x7f020010;
        public static final int logo_gan=0x7f020011;
        public static final int splash=0x7f020012;
    }
    public static final class id {
        public static final int bt_alerte=0x7f05001d;
        public static final int bt_connexion=0x7f05001f;
        public static final int bt_envoyer=0x7f05000f;
        public static final int bt_infos=0x7f050015;
        public static final int bt_inondation=0x7f050017;
        public static final int bt_neige=0x7f05001a;
        public static final int bt_pcs=0x7f05001b;
        public static final int bt_photo=0x7f05000b;
        public static final int bt_retour=0x7f050000;
        public static final int bt_risque=0x7f05001c;
        public static final int bt_submertion=0x7f050018;
        public static final int bt_tempete=0x7f050019;
        public static final int button1=0x7f050014;
        public static final int editText1=0x7f050012;
        public static final int editText2=0x7f050013;
        public static final int header=0x7f050020;
        public static final int imageAlerte=0x7f050009;
        public static final int imageButton8=0x7f05001e;
        public static final int imageView1=0x7f050016;
        public static final int layoutSplash=0x7f050022;
        public static final int linearLayout1=0x7f050023;
        public static final int progressBar1=0x7f050021;
        public static final int tableRow1=0x7f050002;
        public static final int tableRow2=0x7f050005;
        public static final int textView1=0x7f050001;
        public static final int textView2=0x7f050003;
        public static final int textView3=0x7f050006;
        public static final int textView4=0x7f05000e;
        public static final int textView5=0x7f050010;
        public static final int textView6=0x7f05000a;
        public static final int textView7=0x7f05000c;
        public static final int textView8=0x7f050008;
        public static final int textView9=0x7f05000d;
        public static final int txt_texte=0x7f050007;
        public static final int txt_titre=0x7f050004;
        public static final int webView1=0x7f050011;
    }
    public static final class layout {
        public static final int alerte=0x7f030000;
        public static final int infos=0x7f030001;
        public static final int itr=0x7f030002;
        public static final int login=0x7f030003;
        public static final int login_dialog=0x7f030004;
        public static final int main=0x7f030005;
        public static final int pcs=0x7f030006;
        public static final int predictwebview=0x7f030007;
        public static final int splash=0x7f030008;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int hello=0x7f060000;
        public static final int url_infos=0x7f06000a;
        public static final int url_inondations=0x7f060002;
        public static final int url_login=0x7f060008;
        public static final int url_neige=0x7f060005;
        public static final int url_pcs=0x7f060006;
        public static final int url_risque=0x7f060007;
        public static final int url_submertion=0x7f060003;
        public static final int url_tempete=0x7f060004;
        public static final int url_upload=0x7f060009;
    }
}
