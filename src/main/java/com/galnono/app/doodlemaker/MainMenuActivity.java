/*
 * Main menu with four buttons: start drawing, pick a gallery image, take a camera picture, and
 * open settings. Each click is ignored while busy is true. Otherwise it sets busy, plays the
 * flicker animation and posts the matching Runnable to run after clickDelay milliseconds. busy is
 * cleared again in onResume or just before settings open. Camera and gallery results return
 * through onActivityResult. It decodes the image at reduced size, turns landscape images upright
 * and stores the result in AppState.instance.sourceBitmap before opening PictureDrawActivity.
 * captureUri survives recreation through onSaveInstanceState and onCreate.
 */
package com.galnono.app.doodlemaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.galnono.app.doodlemaker.activity.SplashActivity;

import app.ads.targeting.AdHost;
import app.ads.targeting.AdSdkConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainMenuActivity extends Activity {
    /**
     * Both request codes come back in onActivityResult and select the matching switch case there.
     */
    private static final int cameraRequestCode = 1;  //カメラ用リクエストコード
    private static final int pickRequestCode   = 2;  //ギャラリー用リクエストコード（カメラと区別するため）

    private View startButton;
    private View pictureButton;
    private View cameraButton;
    private View settingButton;

    private Animation flickerAnimation;

    /**
     * Milliseconds between a tap and its action, which gives the flicker animation time to play
     * first.
     */
    private int clickDelay = 800;

    /**
     * Created when the activity object is constructed on the main thread, so posted Runnables run
     * on the UI thread.
     */
    private Handler handler = new Handler();

    private Uri captureUri;   //カメラのImage保存のURI
    private File saveDirectory;

    private InterstitialAd interstitialAd;

    /**
     * Click guard shared by all four listeners. Example: two taps 300 ms apart on the camera
     * button queue only one capture, because the second tap sees busy already true.
     */
    private boolean busy = false;

    // スタートボタンのクリック処理
    private Runnable startPaintRunnable = new Runnable() {
        @Override
        public void run () {
            // busy is not cleared here; it stays true until onResume runs after the user comes
            // back.
            Intent intent = new Intent(MainMenuActivity.this, PaintPlayActivity.class);
            startActivity(intent);
        }
    };

    /**
     * URIから画像の絶対パスを取得
     * @param uri File URI to Path.
     * @return Image path.
     */
    public static String getImagePath(Context context, Uri uri) {
        // メディアDBを参照し、URIから画像の絶対パスを取得
        Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.Images.ImageColumns.DATA}, null, null, null);
        // Only the DATA column is requested, so column 0 holds the path. The finally block closes
        // the cursor even when moveToFirst or getString throws.
        String path;
        try {
            cursor.moveToFirst();

            // 画像の絶対パスを取り出す
            path = cursor.getString(0);
        } finally {
            // Cursor の保持しているリソースを破棄
            cursor.close();
        }

        return path;
    }

    /**
     * Uses a default request. It runs once from onCreate and again each time an interstitial is
     * closed, so a fresh ad is loading for the next onResume.
     */
    private void requestInterstitialAd () {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    }

    //Galleryから画像を加工(Bitmap)に変換
    public Bitmap decodeSampledBitmap( Uri i_uri , int i_halfSize ) throws IOException {
        BitmapFactory.Options l_options = new  BitmapFactory.Options();
        // The decoder scales each side down by this factor, rounded to a power of two. Example: 2
        // turns a 4000x3000 image into 2000x1500, a quarter of the pixels. The only call passes 2.
        l_options.inSampleSize = i_halfSize;

        InputStream input     = getContentResolver().openInputStream( i_uri );
        Bitmap l_scope_bitmap = BitmapFactory.decodeStream( input , null , l_options );

        input.close();
        return l_scope_bitmap;
    }

    //カメラモードにおける画像取得と表示機能
    @Override
    public void onActivityResult( int requestCode , int resultCode , Intent data ){
        super.onActivityResult( requestCode,resultCode ,data );

        // A cancelled camera or picker returns another result code and ends here with no toast and
        // no change to AppState.
        if( RESULT_OK == resultCode ) {
            Bitmap l_scope_bitmap ;

            switch( requestCode ){
                case cameraRequestCode:
                    //カメラ起動したときの機能
                {
                    BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
                    options.inSampleSize = 2; //定数値でサイズを圧縮し、Bitmapファイルとして読み込む

                    Log.d("bitmapUri","-> uri=" + captureUri); //カメラからの
                    // The camera wrote the full image to the file in captureUri, set in
                    // captureImageRunnable. The file is decoded at half size, as in
                    // decodeSampledBitmap. With no file there, the toast of a failed pick is shown.
                    l_scope_bitmap = BitmapFactory.decodeFile(captureUri.getPath(),options );
                    if (l_scope_bitmap == null) {
                        // The break leaves the switch, so the menu stays open.
                        Toast.makeText( this, AppState.instance.errorMessage , Toast.LENGTH_SHORT ).show();
                        break;
                    }
                    //MediaScanner（カメラやSDカードに新しいイメージファイルができたと通知）

                    MediaScannerConnection.scanFile(this.getApplicationContext(), new String[] { captureUri.getPath() }, new String[] { "image/*" },
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });

                    int srcWidth  = l_scope_bitmap.getWidth ();
                    int srcHeight = l_scope_bitmap.getHeight();

                    Log.d( "カメラから取得した画像データ" ,  "srcWidth :" + srcWidth + "px,  " + "srcHeight :" + srcHeight + "px" );

                    //スマートフォンを横向きにして撮影したときは、取得画像データを90°回転する
                    Matrix l_matrix = new Matrix();
                    // Example: a 2000x1500 decode becomes 1500x2000 after the 90-degree turn. A
                    // square or portrait image keeps an identity matrix and its size.
                    if( srcWidth > srcHeight ) {
                        l_matrix.postRotate( 90.0f );
                    }
                    // The launch Intent carries no extras, so the image reaches the next screen
                    // only through this shared field.
                    AppState.instance.sourceBitmap = Bitmap.createBitmap(l_scope_bitmap, 0, 0, srcWidth, srcHeight, l_matrix, true);

                    //カメラ描き画面遷移
                    Intent intent = new Intent( this , PictureDrawActivity.class );
                    startActivity( intent );
                }
                break;

                // ギャラリーから戻ったとき
                case pickRequestCode:
                    try {
                        // ギャラリーから取得した画像のbitmapデータ加工開始
                        Uri uProposedUri = data.getData();           //選択された画像URIを取得
                        // The Uri and path are stored before decoding. If a later step throws,
                        // they stay set while sourceBitmap keeps its previous value.
                        AppState.instance.m_proposedUri = uProposedUri;

                        Log.d("photoUri", "-> uri=" + uProposedUri);
                        AppState.instance.picturePath = MainMenuActivity.getImagePath(this,uProposedUri); //DBから画像の絶対パスを取得する
                        Log.d("savedPictureUri", "-> uri=" + AppState.instance.picturePath);

                        // Any failure in this block lands in the catch and shows the error toast.
                        // That includes null data, a failed path query, an unreadable stream, or a
                        // null decode that makes getWidth throw.
                        l_scope_bitmap = decodeSampledBitmap( uProposedUri , 2 );

                        int srcWidth2 = l_scope_bitmap.getWidth();
                        int srcHeight2 = l_scope_bitmap.getHeight();

                        Log.d("ギャラリーから取得した画像データ", "srcWidth2 :" + srcWidth2 + "px,  " + "srcHeight2 :" + srcHeight2 + "px");

                        //スマートフォンを横向きにして撮影したときは、取得画像データを90°回転する
                        Matrix matrix2 = new Matrix();
                        // Same rule and example as the camera case: only images wider than tall
                        // are turned by 90 degrees.
                        if (srcWidth2 > srcHeight2) {

                            matrix2.postRotate(90.0f);
                        }
                        AppState.instance.sourceBitmap = Bitmap.createBitmap(l_scope_bitmap, 0, 0, srcWidth2, srcHeight2, matrix2, true);

                        // ギャラリーから取得した画像描き文字画面に遷移
                        Intent pictureDrawintent = new Intent( this, PictureDrawActivity.class );
                        startActivity( pictureDrawintent );
                    }
                    catch ( Exception e ) {
                        // えらー
                        Toast.makeText( this, AppState.instance.errorMessage , Toast.LENGTH_SHORT ).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // 撮影画像の取得クリック処理（ギャラリーから）
    private Runnable pickImageRunnable = new Runnable() {
        @Override
        public void run() {
            //ギャラリーから選択するIntent
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(intent, pickRequestCode);
        }
    };

    // 撮影画像の取得クリック処理（カメラから）
    private Runnable captureImageRunnable = new Runnable() {
        @Override
        public void run() {

            // ===== 写真保存用フォルダの生成＆保存先のパス参照
            saveDirectory =  new File( Environment.getExternalStorageDirectory().getPath() + "/DoodleMaker/");

            try{
                if(!saveDirectory.exists()){
                    saveDirectory.mkdir();
                }//フォルダ生成
            }catch( java.lang.SecurityException e ){
            }

            // ===== 現在日時を利用したファイル名の作成
            String timeStamp = new SimpleDateFormat( "yyyyMMddHHmmss" ).format( new Date() );

            File mediaFile = new File( Environment.getExternalStorageDirectory().getPath() + "/DoodleMaker/" + "IMG_" + timeStamp + ".jpg" );
            String imgName =   Environment.getExternalStorageDirectory().getPath() + "/DoodleMaker/" + "IMG_" + timeStamp + ".jpg";

            Log.d( "imgName", "-> uri=" + imgName );
            // Set before the camera opens, so it still names this file if the user cancels.
            AppState.instance.picturePath = imgName;

            // Passed as EXTRA_OUTPUT, so the camera writes the full image to this file.
            // onActivityResult decodes it from captureUri.getPath() instead of reading the
            // returned Intent.
            captureUri = Uri.fromFile( mediaFile );

            Log.d( "bitmapUri", "-> uri=" + captureUri ); //カメラからのデータ

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE );
            // 保存先のURIを付与して渡す
            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri );

            startActivityForResult( intent, cameraRequestCode );
        }
    };

    //設定画面呼び出し
    private Runnable openSettingsRunnable = new Runnable() {
        @Override
        public void run () {
            // Cleared before leaving, so the menu accepts taps again even before onResume runs.
            busy = false;
            Intent intent = new Intent(MainMenuActivity.this, SettingActivity.class);
            startActivity(intent);
        }
    };

    // スタートボタンのクリックイベント
    private View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // All four listeners follow the same pattern and differ only in the Runnable they
            // post.
            if (!busy) {
                busy = true;
                view.startAnimation(flickerAnimation);
                handler.postDelayed(startPaintRunnable, clickDelay);
            }
        }
    };

    //ギャラリーにクリックイベントをもたせる
    private View.OnClickListener pictureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if ( !busy ) {
                busy = true;
                view.startAnimation(flickerAnimation);
                handler.postDelayed(pickImageRunnable, clickDelay);
            }
        }
    };

    // カメラにクリックイベントをもたせる
    private View.OnClickListener cameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if ( !busy ) {
                busy = true;
                view.startAnimation(flickerAnimation);
                handler.postDelayed(captureImageRunnable, clickDelay);
            }
        }
    };

    // 設定画面呼び出しアイコンをタッチしたとき
    private View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if ( !busy ) {
                busy = true;
                view.startAnimation(flickerAnimation);
                handler.postDelayed(openSettingsRunnable, clickDelay);
            }
        }
    };

    private Animation fadeOutAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera app may outlive this screen, so its output location is kept in the saved state.
        if (savedInstanceState != null) {
            captureUri = savedInstanceState.getParcelable("captureUri");
        }

        // Must come before setContentView; requesting a window feature after the content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // レイアウトしてボタンオブジェクトをセット
        setContentView(R.layout.mainmenu);

        // 解析用のwebview設定
        WebView webView = (WebView) findViewById(R.id.analytics_view);

        // With a WebViewClient set, page navigation stays inside this hidden view instead of
        // opening a browser. JavaScript is enabled for the loaded page.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("http://www.studio.example/doodlemaker/analytics.html");

        //バナー表示
        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        // Interstitial広告の作成
        interstitialAd = new InterstitialAd(MainMenuActivity.this);
        // 表示する広告のIDを指定
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        // 広告終了時のリスナ
        interstitialAd.setAdListener(new AdListener() {
            // 広告終了時に次の広告をloadする
            @Override
            public void onAdClosed() {
                requestInterstitialAd();
            }
        });

        // 表示する広告準備
        requestInterstitialAd();

        // Called right after loading begins. Showing later depends on the isLoaded check in
        // onResume.
        interstitialAd.show();
        Log.d("Admob info", "Ad don't open.");

        //日本の場合は別の広告SDKで表示
        if( Locale.getDefault ().toString ().equals( "ja_JP" ) ){

            AdHost.init( MainMenuActivity.this , "YOUR_AD_ID_1" , "YOUR_AD_ID_2" , "YOUR_AD_ID_3" );

            AdHost.prepare( "YOUR_AD_ID_3" );

            final ViewGroup mAdSpace = (ViewGroup)findViewById( R.id.adLayout );
            AdSdkConfig mAdSdkConfig = new AdSdkConfig();
            mAdSdkConfig.setOption( 5 );

            //広告表示開始
            AdHost.show(MainMenuActivity.this, "YOUR_AD_ID_3", mAdSpace, mAdSdkConfig);

        }
        //日本以外はAdmob表示
        else{
            // This branch builds a second banner in code and appends it to adLayout. The other
            // branch gives adLayout to the other ad SDK instead.
            AdView adView_l = new AdView( this );
            adView_l.setAdUnitId( "YOUR_BANNER_AD_UNIT_ID" );
            adView_l.setAdSize (AdSize.SMART_BANNER);

            // Retrieve the layout that needs to be modified.
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.adLayout);

            // Attach the ad view to the layout.
            linearLayout.addView(adView_l);

            AdRequest adRequest_l = new AdRequest.Builder().build();
            adView_l.loadAd(adRequest_l);
        }

        // Get the references of buttons from layout
        startButton   = findViewById( R.id.startButton );
        pictureButton = findViewById( R.id.pictureButton );
        cameraButton  = findViewById( R.id.cameraButton );
        settingButton = findViewById( R.id.settingButton );
        // The listeners are attached while busy is true, so taps are ignored until onResume clears
        // it after creation.
        busy = true;

        //Playボタンにクリックイベントを持たせる
        startButton.setOnClickListener( startClickListener );
        busy = true;

        //アルバムからphotoを取得するのにクリックイベントを持たせる
        pictureButton.setOnClickListener( pictureClickListener );
        busy = true;

        //カメラからphotoを取得にクリックイベントを持たせる
        cameraButton.setOnClickListener( cameraClickListener );
        busy = true;

        //設定画面を開く
        settingButton.setOnClickListener( settingsClickListener );

        // フェード用のアニメーションを取得してセット
        flickerAnimation = AnimationUtils.loadAnimation( this, R.anim.button_flicker );
        fadeOutAnimation = AnimationUtils.loadAnimation( this, R.anim.button_fade_out );
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onActivityResult find the photo file even if the activity is recreated while the
        // camera app is in front.
        outState.putParcelable("captureUri", captureUri);
    }

    //DoodleMaker終了時の処理（バナー広告を無効にする）
    @Override
    public void onDestroy() {
        super.onDestroy();

        // 広告リソースの解除
        AdHost.release();

        Log.d( "MainMenuActivity", "onDestroy_ON" );

        // タイトル復帰させる: only when the menu really ends, not when it is recreated or reclaimed
        if (isFinishing()) {
            // Starts the splash screen again as this menu ends.
            Intent intent = new Intent(MainMenuActivity.this, SplashActivity.class);
            startActivity(intent);
        }
    }

    //戻るボタンを押下したとき
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back sends the whole task to the background and is consumed here, so the menu is not
            // finished.
            moveTaskToBack(true);
            // Returning true consumes the key, so the default Back handling that would finish the
            // activity never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //画面に戻ったとき
    @Override
    protected void onResume() {
        super.onResume();

        Log.d("MainMenuActivity", "onResume_ON");

        // Coming back from any launched screen or picker unlocks the buttons here.
        busy = false;
        // Only a loaded ad is shown. Its onAdClosed callback then loads the next one, so a later
        // return to the menu can show another ad.
        if( interstitialAd.isLoaded() ) {
            interstitialAd.show();
        }
    }
}
