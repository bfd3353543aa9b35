/*
 * Hosts a full-screen WebView that runs bundled web pages from the app's assets and connects them
 * to device features. Controller input from key and motion dispatch is folded into per-device Pad
 * records. Those records are pushed to the page as browser-style gamepad JSON through
 * window.GSAndroidPads.update whenever input changes or a page finishes loading. The page calls
 * back through the GSAndroid object to open the menu, request pad state, vibrate, or stream a file
 * out in base64 chunks. An export is staged in the cache directory, then copied to a user-chosen
 * document on a single background thread. Focus loss and pausing send a pause call to the page and
 * zero all pad state.
 */
package com.brimelix.gsfighter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Base64;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.webkit.WebViewAssetLoader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MainActivity extends Activity implements InputManager.InputDeviceListener {
    private static final String HOST = "appassets.androidplatform.net";
    private static final String ORIGIN = "https://" + HOST;
    private static final int IMPORT = 741;
    private static final int EXPORT = 742;
    /**
     * Per-controller input state keyed by Android device id; index is the slot the page sees, and
     * axes hold left X/Y then right X/Y.
     */
    private static final class Pad {
        final int device, index; final String name; final float[] axes=new float[4], buttons=new float[17]; final boolean[] keys=new boolean[17]; float rt, lt, hatX, hatY;
        Pad(int d,int i,String n){device=d;index=i;name=n;}
        // Serialised in the shape of a browser Gamepad object (standard mapping).
        JSONObject json()throws Exception{
            JSONObject p=new JSONObject(); p.put("index",index); p.put("id","GS Android \u00b7 "+name); p.put("mapping","standard"); p.put("connected",true); p.put("timestamp",SystemClock.uptimeMillis()); JSONArray ax=new JSONArray(); for(float v:axes)ax.put(v); p.put("axes",ax); JSONArray b=new JSONArray();
            // Each button value is the largest of its analog value, its key state and any trigger
            // or hat source; for example, rt=0.7 gives button 7 value 0.7, pressed and touched,
            // and hatY=-1 forces button 12 to 1.
            for(int i=0;i<buttons.length;i++){float v=Math.max(buttons[i], keys[i]?1f:0f); if(i==6)v=Math.max(v,lt); if(i==7)v=Math.max(v,rt); if(i==12&&hatY<-.5f)v=1; if(i==13&&hatY>.5f)v=1; if(i==14&&hatX<-.5f)v=1; if(i==15&&hatX>.5f)v=1; JSONObject o=new JSONObject(); o.put("pressed",v>.5); o.put("touched",v>0); o.put("value",v); b.put(o);}
            p.put("buttons",b); return p;
        }
        /**
         * Zeroes every input so a page never sees a button held across a pause or focus loss.
         */
        void clear(){Arrays.fill(axes,0);Arrays.fill(buttons,0);Arrays.fill(keys,false);rt=lt=hatX=hatY=0;}
    }
    // A file being staged in the cache directory before the user picks a destination.
    private static final class Export {
        /**
         * stream is set to null once finishExport closes it; size counts decoded bytes written so
         * far, for the cap in appendExport.
         */
        final String id,name,mime; final File file; OutputStream stream; long size;
        Export(String i,String n,String m,File f,OutputStream s){id=i;name=n;mime=m;file=f;stream=s;}
    }
    /**
     * Bridge methods run off the main thread, so anything touching views or the activity is posted
     * here.
     */
    private final Handler ui=new Handler(Looper.getMainLooper());
    /**
     * A single thread, so export copies run one after another, never alongside each other.
     */
    private final ExecutorService io=Executors.newSingleThreadExecutor();
    /**
     * trusted is volatile because it is written on the UI thread in onPageStarted and read by
     * bridge calls on another thread; export is guarded by the activity's monitor.
     */
    private final Map<Integer,Pad> pads=new HashMap<>(); private InputManager inputs; private WebView web; private ValueCallback<Uri[]> fileCallback; private Export export; private volatile boolean trusted=false; private boolean loaded=false; private final AndroidBridge bridge=new AndroidBridge();
    private FrameLayout root; private View customView; private WebChromeClient.CustomViewCallback customCallback;
    @Override public void onCreate(Bundle s){
        super.onCreate(s); getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        root=new FrameLayout(this); root.setBackgroundColor(Color.BLACK); setContentView(root); web=new WebView(this);
        web.setOnLongClickListener(v->true); web.setBackgroundColor(Color.BLACK);
        root.addView(web,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
        // File URLs stay blocked while content URIs stay open so picked documents from the file
        // chooser can be read; the user-agent suffix lets the page detect this host.
        WebSettings ws=web.getSettings(); ws.setJavaScriptEnabled(true); ws.setDomStorageEnabled(true); ws.setAllowFileAccess(false); ws.setAllowContentAccess(true); ws.setAllowFileAccessFromFileURLs(false); ws.setAllowUniversalAccessFromFileURLs(false); ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW); ws.setMediaPlaybackRequiresUserGesture(false); ws.setJavaScriptCanOpenWindowsAutomatically(false); ws.setSupportMultipleWindows(false); ws.setBuiltInZoomControls(false); ws.setDisplayZoomControls(false); ws.setTextZoom(100); ws.setUserAgentString(ws.getUserAgentString()+" GSFighterAndroid/1.0"); WebView.setWebContentsDebuggingEnabled(false);
        web.addJavascriptInterface(bridge,"GSAndroid");
        // Maps every path on the virtual origin to the same path under the app's assets folder.
        final WebViewAssetLoader loader=new WebViewAssetLoader.Builder().addPathHandler("/",new WebViewAssetLoader.AssetsPathHandler(this)).build();
        web.setWebViewClient(new WebViewClient(){
            // Only bundled assets, data: and blob: URLs are served; everything else is refused.
            @Override public WebResourceResponse shouldInterceptRequest(WebView v,WebResourceRequest r){Uri u=r.getUrl(); if(!"https".equals(u.getScheme())||!HOST.equals(u.getHost())){if("data".equals(u.getScheme())||"blob".equals(u.getScheme()))return null;return response(403,"Offline content only");} if(!"GET".equals(r.getMethod())&&!"HEAD".equals(r.getMethod()))return response(405,"Method Not Allowed");WebResourceResponse x=loader.shouldInterceptRequest(u); if(x!=null&&x.getData()!=null){String path=u.getPath()==null?"":u.getPath(); if(path.endsWith(".js")||path.endsWith(".mjs"))x.setMimeType("text/javascript"); if(path.endsWith(".json"))x.setMimeType("application/json"); if(path.endsWith(".html"))x.setMimeType("text/html"); if(path.endsWith(".css"))x.setMimeType("text/css"); Map<String,String> h=new HashMap<>(); h.put("Cache-Control","no-cache"); h.put("X-Content-Type-Options","nosniff"); h.put("Content-Security-Policy","default-src 'self' data: blob:; script-src 'self' 'unsafe-inline'; style-src 'self' 'unsafe-inline'; img-src 'self' data: blob:; media-src 'self' blob:; connect-src 'self'; object-src 'none'; frame-src 'self'"); x.setResponseHeaders(h); return x;} return response(404,"File not found");}
            // Returning true cancels navigation, so links away from the asset origin never load in
            // this WebView.
            @Override public boolean shouldOverrideUrlLoading(WebView v,WebResourceRequest r){return !isLocal(r.getUrl());}
            // loaded is cleared so js() drops calls until the new page has finished loading; an
            // export the old page began but never finished is cancelled, freeing its slot.
            @Override public void onPageStarted(WebView v,String u,Bitmap b){trusted=isLocal(Uri.parse(u)); loaded=false; synchronized(MainActivity.this){if(export!=null&&export.stream!=null)bridge.cancelExport(export.id);}}
            // Pad updates sent before the page finished were dropped by js(), so the current state
            // is republished here.
            @Override public void onPageFinished(WebView v,String u){loaded=true;publishPads();}
        });
        web.setWebChromeClient(new WebChromeClient(){
            @Override public boolean onShowFileChooser(WebView v,ValueCallback<Uri[]> c,FileChooserParams p){if(fileCallback!=null)fileCallback.onReceiveValue(null); fileCallback=c; Intent i=new Intent(Intent.ACTION_OPEN_DOCUMENT); i.addCategory(Intent.CATEGORY_OPENABLE); ArrayList<String> mime=new ArrayList<>(); for(String a:p.getAcceptTypes()) if(a!=null)for(String k:a.split(",")){String m=k.trim(); if(m.startsWith(".")){if(m.equals(".json")) m="application/json"; else continue;} if(m.contains("/")) mime.add(m);} i.setType(mime.size()==1?mime.get(0):"*/*"); if(mime.size()>1)i.putExtra(Intent.EXTRA_MIME_TYPES,mime.toArray(new String[0])); i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,p.getMode()==WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE); try{startActivityForResult(i,IMPORT);}catch(ActivityNotFoundException e){fileCallback.onReceiveValue(null);fileCallback=null;toast("No file picker is available.");} return true;}
            // Only one custom (fullscreen) view is shown at a time; a second request is refused by
            // hiding it at once.
            @Override public void onShowCustomView(View view,CustomViewCallback callback){if(customView!=null){callback.onCustomViewHidden();return;}customView=view;customCallback=callback;root.addView(view,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));web.setVisibility(View.GONE);immersive();}
            @Override public void onHideCustomView(){hideCustom();}
        });
        // Controllers already connected get slots before the first page loads; listener callbacks
        // arrive on the main thread through ui.
        inputs=(InputManager)getSystemService(INPUT_SERVICE); inputs.registerInputDeviceListener(this,ui); for(int id:InputDevice.getDeviceIds())ensurePad(id); web.loadUrl(ORIGIN+"/index.html"); immersive();
    }
    private static boolean isLocal(Uri u){return "https".equals(u.getScheme())&&HOST.equals(u.getHost());}
    /**
     * Builds a plain-text error response whose body is the status text.
     */
    private static WebResourceResponse response(int code,String text){return new WebResourceResponse("text/plain","UTF-8",code,text,new HashMap<>(),new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));}
    /**
     * js() does nothing while no page has finished loading or the activity is finishing; toast
     * posts to the main thread so bridge threads can call it.
     */
    private void js(String s){if(web!=null&&!isFinishing()&&loaded)web.evaluateJavascript(s,null);} private void toast(String s){ui.post(()->Toast.makeText(this,s,Toast.LENGTH_LONG).show());}
    /**
     * hideCustom restores the WebView and tells the chrome client the custom view is gone.
     */
    private void immersive(){getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);} private void hideCustom(){if(customView==null)return;root.removeView(customView);customView=null;web.setVisibility(View.VISIBLE);if(customCallback!=null)customCallback.onCustomViewHidden();customCallback=null;immersive();}
    /**
     * Losing focus, for example to the menu dialog or a system overlay, pauses the page and
     * releases all held inputs.
     */
    @Override public void onWindowFocusChanged(boolean f){super.onWindowFocusChanged(f); if(f)immersive(); else{js("window.GSAndroidLifecycle?.pause();");clearPads();}}
    /**
     * The pause call and cleared pad state are sent before the WebView and its timers are paused,
     * so the page still receives them.
     */
    @Override protected void onPause(){js("window.GSAndroidLifecycle?.pause();");clearPads(); if(web!=null){web.onPause();web.pauseTimers();} super.onPause();}
    @Override protected void onResume(){super.onResume(); if(web!=null){web.resumeTimers();web.onResume();} immersive();}
    /**
     * A pending file chooser is answered with null; the bridge is removed before the WebView is
     * destroyed.
     */
    @Override protected void onDestroy(){if(inputs!=null)inputs.unregisterInputDeviceListener(this); if(fileCallback!=null)fileCallback.onReceiveValue(null); io.shutdown(); if(web!=null){web.removeJavascriptInterface("GSAndroid");root.removeView(web);web.destroy();web=null;} super.onDestroy();}
    @Override public void onBackPressed(){
        if(customView!=null){hideCustom();return;}
        js("window.GSAndroidLifecycle?.pause();");
        // Item indices map as 0 resume, 5 controller help, 6 exit, and 1 to 4 index r, so r[0] is
        // never loaded; choosing 2 loads /runner.html.
        AlertDialog d=new AlertDialog.Builder(this).setTitle("GS Fighter").setItems(new String[]{"Resume","Fighter select","Parallax Run","Sprite Workshop","Sound Workshop","Controller setup","Exit"},(x,which)->{if(which==0)js("window.GSAndroidLifecycle?.resume();");else if(which==6)finish();else if(which==5)js("window.Jerm747Controls?.openHelp('pad');");else{String[] r={"","/index.html","/runner.html","/workshop.html","/sound-workshop.html"}; web.loadUrl(ORIGIN+r[which]);}}).setNegativeButton("Close",(x,y)->{}).create();
        // Dismissal by any route restores immersive mode and returns key focus to the WebView.
        d.setOnDismissListener(x->{immersive();web.requestFocus();}); d.show();
    }
    /**
     * Accepts a device reporting either the gamepad or the joystick source bits in full.
     */
    private boolean isGameDevice(InputDevice d){return d!=null&&((d.getSources()&InputDevice.SOURCE_GAMEPAD)==InputDevice.SOURCE_GAMEPAD||(d.getSources()&InputDevice.SOURCE_JOYSTICK)==InputDevice.SOURCE_JOYSTICK);}
    // Assigns the lowest free slot (0-3) to a new controller.
    private Pad ensurePad(int id){if(pads.containsKey(id))return pads.get(id);InputDevice d=InputDevice.getDevice(id);if(!isGameDevice(d))return null;int idx=0;while(idx<4){final int current=idx;boolean free=pads.values().stream().noneMatch(p->p.index==current); if(free)break;idx++;} if(idx==4)return null;Pad p=new Pad(id,idx,d.getName());pads.put(id,p);return p;}
    /**
     * Sends every pad in one array; a serialisation failure skips that update.
     */
    private void publishPads(){try{JSONArray a=new JSONArray();for(Pad p:pads.values())a.put(p.json());js("window.GSAndroidPads?.update("+a+");");}catch(Exception ignored){}}
    private void clearPads(){for(Pad p:pads.values())p.clear();publishPads();}
    /**
     * A changed device is removed and re-added, so its slot is recomputed as the lowest free one.
     */
    @Override public void onInputDeviceAdded(int id){ensurePad(id);publishPads();}@Override public void onInputDeviceRemoved(int id){pads.remove(id);publishPads();}@Override public void onInputDeviceChanged(int id){pads.remove(id);ensurePad(id);publishPads();}
    /**
     * Mapped buttons from game devices are consumed and never reach the WebView as key events;
     * other keys and devices go to normal dispatch.
     */
    @Override public boolean dispatchKeyEvent(KeyEvent e){Pad p=ensurePad(e.getDeviceId());int b=standardButton(e.getKeyCode());if(p==null||b<0)return super.dispatchKeyEvent(e);if(e.getAction()==KeyEvent.ACTION_DOWN)p.keys[b]=true;else if(e.getAction()==KeyEvent.ACTION_UP)p.keys[b]=false;publishPads();return true;}
    /**
     * The dead zone is the device's reported flat value but at least 0.08; with flat 0.03 a
     * reading of 0.05 becomes 0.
     */
    private static float axis(MotionEvent e,int a){float v=e.getAxisValue(a),dead=0f; InputDevice.MotionRange r=e.getDevice()==null?null:e.getDevice().getMotionRange(a,e.getSource()); if(r!=null)dead=r.getFlat();dead=Math.max(.08f,dead);return Math.abs(v)<dead?0:v;}
    /**
     * When the device reports both Z and RZ ranges the right stick is read from them, otherwise
     * from RX and RY. Hat values are taken raw, and each trigger is the larger of its trigger and
     * brake or gas axis.
     */
    @Override public boolean dispatchGenericMotionEvent(MotionEvent e){Pad p=ensurePad(e.getDeviceId());if(p==null||e.getAction()!=MotionEvent.ACTION_MOVE)return super.dispatchGenericMotionEvent(e);p.axes[0]=axis(e,MotionEvent.AXIS_X);p.axes[1]=axis(e,MotionEvent.AXIS_Y);boolean alt=e.getDevice()!=null&&e.getDevice().getMotionRange(MotionEvent.AXIS_Z,e.getSource())!=null&&e.getDevice().getMotionRange(MotionEvent.AXIS_RZ,e.getSource())!=null;p.axes[2]=axis(e,alt?MotionEvent.AXIS_Z:MotionEvent.AXIS_RX);p.axes[3]=axis(e,alt?MotionEvent.AXIS_RZ:MotionEvent.AXIS_RY);p.hatX=e.getAxisValue(MotionEvent.AXIS_HAT_X);p.hatY=e.getAxisValue(MotionEvent.AXIS_HAT_Y);p.lt=Math.max(e.getAxisValue(MotionEvent.AXIS_LTRIGGER),e.getAxisValue(MotionEvent.AXIS_BRAKE));p.rt=Math.max(e.getAxisValue(MotionEvent.AXIS_RTRIGGER),e.getAxisValue(MotionEvent.AXIS_GAS));publishPads();return true;}
    /**
     * Import results become a URI array from clip data or the single data URI, or null on cancel.
     * For export the pending session is taken and cleared under the lock, then copied in 64 KiB
     * blocks on the io thread; the staged file is deleted in every outcome.
     */
    @Override protected void onActivityResult(int req,int res,Intent data){super.onActivityResult(req,res,data);if(req==IMPORT&&fileCallback!=null){Uri[] out=null;if(res==RESULT_OK&&data!=null){if(data.getClipData()!=null){out=new Uri[data.getClipData().getItemCount()];for(int i=0;i<out.length;i++)out[i]=data.getClipData().getItemAt(i).getUri();}else if(data.getData()!=null)out=new Uri[]{data.getData()};}fileCallback.onReceiveValue(out);fileCallback=null;} if(req==EXPORT){final Export session;synchronized(this){session=export;export=null;} if(session==null)return; if(res!=RESULT_OK||data==null||data.getData()==null){session.file.delete();toast("Export cancelled.");return;} final Uri destination=data.getData();io.execute(()->{try(FileInputStream in=new FileInputStream(session.file);OutputStream out=getContentResolver().openOutputStream(destination,"w")){if(out==null)throw new Exception("No destination"); byte[]buf=new byte[65536];int n;while((n=in.read(buf))!=-1)out.write(buf,0,n);toast("Saved "+session.name);}catch(Exception x){toast("Could not save file. Try another destination.");}finally{session.file.delete();}});}}
    private final class AndroidBridge {
        /**
         * The menu and pad requests are posted because bridge calls do not run on the main thread.
         */
        @JavascriptInterface public void menu(){ui.post(MainActivity.this::onBackPressed);}
        @JavascriptInterface public void requestPads(){ui.post(MainActivity.this::publishPads);}
        /**
         * Duration is clamped to 0 to 150 ms; 500 becomes 150, and zero or negative cancels
         * vibration.
         */
        @JavascriptInterface public void vibrate(int ms){if(!trusted)return;int len=Math.min(150,Math.max(0,ms));Vibrator v=(Vibrator)getSystemService(VIBRATOR_SERVICE);if(v==null)return;if(len==0)v.cancel();else if(v.hasVibrator())v.vibrate(VibrationEffect.createOneShot(len,VibrationEffect.DEFAULT_AMPLITUDE));}
        /**
         * Only one export runs at a time; a second begin returns an empty id. The name is reduced
         * to letters, digits, underscore, dot and hyphen, cut to 100 characters, and "." or ".."
         * becomes gs-export.bin, so "my file?.json" becomes "my_file_.json".
         */
        @JavascriptInterface public synchronized String beginExport(String name,String mime){if(!trusted)return "";synchronized(MainActivity.this){if(export!=null)return "";try{String clean=name.replaceAll("[^a-zA-Z0-9_.-]","_"); if(clean.length()>100)clean=clean.substring(0,100);if(clean.trim().isEmpty()||clean.equals(".")||clean.equals(".."))clean="gs-export.bin";String id=UUID.randomUUID().toString();File staged=new File(getCacheDir(),"export-"+id);export=new Export(id,clean,mime,staged,new FileOutputStream(staged));return id;}catch(Exception x){toast("Export could not start.");return "";}}}
        // Chunks arrive base64-encoded; the staged file is capped at 120 MiB.
        @JavascriptInterface public boolean appendExport(String id,String base64){synchronized(MainActivity.this){if(export==null||!export.id.equals(id)||export.stream==null||base64.length()>400000)return false;try{byte[]bytes=Base64.decode(base64,Base64.DEFAULT);export.size+=bytes.length;if(export.size>120*1024*1024)throw new Exception("File too large");export.stream.write(bytes);return true;}catch(Exception x){cancelExport(id);return false;}}}
        /**
         * Closes the staged stream, then opens the system save picker on the main thread; the
         * session stays in export until onActivityResult takes it.
         */
        @JavascriptInterface public void finishExport(String id){synchronized(MainActivity.this){if(export==null||!export.id.equals(id)||export.stream==null)return;try{export.stream.close();export.stream=null;}catch(Exception x){cancelExport(id);return;}final Export session=export;ui.post(()->{try{Intent i=new Intent(Intent.ACTION_CREATE_DOCUMENT);i.addCategory(Intent.CATEGORY_OPENABLE);i.setType(session.mime);i.putExtra(Intent.EXTRA_TITLE,session.name);startActivityForResult(i,EXPORT);}catch(Exception x){cancelExport(id);toast("No export destination picker is available.");}});}}
        /**
         * Ignored unless the id matches the current session; closes the stream, deletes the staged
         * file and frees the slot for a new export.
         */
        @JavascriptInterface public void cancelExport(String id){synchronized(MainActivity.this){if(export!=null&&export.id.equals(id)){try{if(export.stream!=null)export.stream.close();}catch(Exception ignored){}export.file.delete();export=null;}}}
    }
    // Maps Android key codes to W3C standard-gamepad button indices.
    static int standardButton(int k){switch(k){case KeyEvent.KEYCODE_BUTTON_A:return 0;case KeyEvent.KEYCODE_BUTTON_B:return 1;case KeyEvent.KEYCODE_BUTTON_X:return 2;case KeyEvent.KEYCODE_BUTTON_Y:return 3;case KeyEvent.KEYCODE_BUTTON_L1:return 4;case KeyEvent.KEYCODE_BUTTON_R1:return 5;case KeyEvent.KEYCODE_BUTTON_L2:return 6;case KeyEvent.KEYCODE_BUTTON_R2:return 7;case KeyEvent.KEYCODE_BUTTON_SELECT:return 8;case KeyEvent.KEYCODE_BUTTON_START:return 9;case KeyEvent.KEYCODE_BUTTON_THUMBL:return 10;case KeyEvent.KEYCODE_BUTTON_THUMBR:return 11;case KeyEvent.KEYCODE_DPAD_UP:return 12;case KeyEvent.KEYCODE_DPAD_DOWN:return 13;case KeyEvent.KEYCODE_DPAD_LEFT:return 14;case KeyEvent.KEYCODE_DPAD_RIGHT:return 15;case KeyEvent.KEYCODE_BUTTON_MODE:return 16;default:return -1;}}
}
