/*
 * Swaps the application's resources for a table that includes a patch file, and redirects resource
 * ids through a shared replacement map. ReplaceResources builds a new AssetManager over the app
 * APK, any atlas bundle archives and the patch. It wraps that manager in either the MIUI Resources
 * subclass or this class, stores the map, and hands the result to ResourceInjector.Inject; only
 * after that does it install hooks. The static replacementMap is read by every getter override
 * here and by the TypedArray hooks, and unreplaceRes empties it. The MIUI path hooks Resources
 * methods directly, because this class's overrides are not used there.
 */
package com.taobao.hotpatch.res;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import com.taobao.android.dexposed.XC_MethodHook;
import com.taobao.android.dexposed.XposedBridge;
import com.taobao.android.dexposed.XposedHelpers;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PatchResources extends Resources {
    @SuppressLint("UseSparseArrays")
    public static SparseArray<Integer> replacementMap = new SparseArray<Integer>();
    /**
     * Reuses the display metrics and configuration of the resources being replaced, so the new
     * table resolves the same qualifiers.
     */
    public PatchResources(AssetManager assets, Resources resources) {
        super(assets, resources.getDisplayMetrics(), resources.getConfiguration());
    }

    /**
     * Throws right after the super call, so no instance can be made without assets.
     */
    private PatchResources(){
        super(null,null,null);
        throw new UnsupportedOperationException();
    }
    /**
     * replace原资源文件
     */
    public static boolean ReplaceResources(Application application, Resources oldres,String patchfile, SparseArray<Integer> replacements) throws Exception {
        if(TextUtils.isEmpty(patchfile)){
            return false;
        }
        if(!new File(patchfile).exists()){
            return false;
        }
        // Paths are added in this order: the app's own APK, then the bundle archives, then the
        // patch last.
        List<String> addpathlist = new ArrayList<String>();
        addpathlist.add(application.getApplicationInfo().sourceDir);
        addpathlist.addAll(getExtraPath());
        addpathlist.add(patchfile);
        // AssetManager's no-argument constructor and addAssetPath are not public API, hence the
        // reflective calls.
        AssetManager newAssetManager = AssetManager.class.newInstance();

        for(String path:addpathlist){
            XposedHelpers.callMethod(newAssetManager, "addAssetPath", path);
        }
        // Matches the exact class name only, so a subclass of MiuiResources takes the
        // PatchResources path.
        boolean isMiKind =  oldres!=null && oldres.getClass().getName().equals("android.content.res.MiuiResources");
        Resources newresource;
        Class miuiResClazz = null ;
        if(isMiKind){
            miuiResClazz = Class.forName("android.content.res.MiuiResources");
            // Builds the MIUI subclass through its (AssetManager, DisplayMetrics, Configuration)
            // constructor, so the injected object has the same runtime type as oldres.
            Constructor<Resources> constructor = miuiResClazz.getDeclaredConstructor(AssetManager.class, DisplayMetrics.class, Configuration.class);
            constructor.setAccessible(true);
            newresource = constructor.newInstance(newAssetManager, oldres.getDisplayMetrics(), oldres.getConfiguration());
        }else{
            newresource = new PatchResources(newAssetManager, oldres);
        }
        // Assigned before injection so that any lookup through the new resources already sees the
        // map; if injection then fails, the map stays assigned.
        PatchResources.replacementMap = replacements;
        if(!ResourceInjector.Inject(application, newresource)){
            return false;
        }
        if(isMiKind){
            // hookMiuiResources captures this map object, so a later reassignment of the static
            // field does not reach those hooks, while clearing the map in place does.
            hookMiuiResources(miuiResClazz,replacementMap);
        }
        // Hooks are installed again on every successful call; nothing here records whether they
        // already exist.
        hookTypedArray();
        return true;
    }

    /**
     * Collects the archive file paths of the atlas framework bundles by reflection. Any Throwable
     * ends the scan and returns the paths gathered so far, which is an empty list when the
     * framework class is absent.
     */
    private static List<String> getExtraPath(){
        List<String> ret = new ArrayList<String>();
        try{
            Class<?> frameworkClazz = Class.forName("android.taobao.atlas.framework.Framework");
            List<?> bundles = (List) XposedHelpers.callStaticMethod(frameworkClazz, "getBundles");
            for(Object bundle:bundles){
                Object archive = XposedHelpers.getObjectField(bundle,"archive");
                File archiveFile = (File) XposedHelpers.callMethod(archive, "getArchiveFile");
                ret.add(archiveFile.getAbsolutePath());
            }
        }catch(Throwable e){
        }
        return ret;
    }

    /**
     * Each getter override maps the id before delegating, using the id itself as the default. With
     * the map {0x7f020001 → 0x7e020001}, getDrawable(0x7f020001) loads 0x7e020001, while an
     * unmapped id reaches super unchanged.
     */
    @Override
    public XmlResourceParser getAnimation(int id) throws NotFoundException {
        return super.getAnimation(replacementMap.get(id, id));
    }

    @Override
    public boolean getBoolean(int id) throws NotFoundException {
        return super.getBoolean(replacementMap.get(id, id));
    }

    @Override
    public int getColor(int id) throws NotFoundException {
        return super.getColor(replacementMap.get(id, id));
    }

    @Override
    public ColorStateList getColorStateList(int id) throws NotFoundException {
        return super.getColorStateList(replacementMap.get(id, id));
    }

    @Override
    public float getDimension(int id) throws NotFoundException {
        return super.getDimension(replacementMap.get(id, id));
    }

    @Override
    public int getDimensionPixelOffset(int id) throws NotFoundException {
        return super.getDimensionPixelOffset(replacementMap.get(id, id));
    }

    @Override
    public int getDimensionPixelSize(int id) throws NotFoundException {
        return super.getDimensionPixelSize(replacementMap.get(id, id));
    }

    @Override
    public Drawable getDrawable(int id) throws NotFoundException {
        return super.getDrawable(replacementMap.get(id, id));
    }

    @Override
    public Drawable getDrawableForDensity(int id, int density) throws NotFoundException {
        return super.getDrawableForDensity(replacementMap.get(id, id), density);
    }

    @Override
    public float getFraction(int id, int base, int pbase) {
        return super.getFraction(replacementMap.get(id, id), base, pbase);
    }

    @Override
    public int getInteger(int id) throws NotFoundException {
        return super.getInteger(replacementMap.get(id, id));
    }

    @Override
    public int[] getIntArray(int id) throws NotFoundException {
        return super.getIntArray(replacementMap.get(id, id));
    }

    @Override
    public XmlResourceParser getLayout(int id) throws NotFoundException {
        // Logs the mapped id in hex before loading the layout.
        android.util.Log.d("respatch", "getLayout mapped id = " + Integer.toHexString(replacementMap.get(id, id)));
        return super.getLayout(replacementMap.get(id, id));
    }

    @Override
    public Movie getMovie(int id) throws NotFoundException {
        return super.getMovie(replacementMap.get(id, id));
    }

    @Override
    public CharSequence getQuantityText(int id, int quantity) throws NotFoundException {
        return super.getQuantityText(replacementMap.get(id, id), quantity);
    }

    @Override
    public String[] getStringArray(int id) throws NotFoundException {
        return super.getStringArray(replacementMap.get(id, id));
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        return super.getText(replacementMap.get(id, id));
    }

    @Override
    public CharSequence getText(int id, CharSequence def) {
        return super.getText(replacementMap.get(id, id), def);
    }

    @Override
    public CharSequence[] getTextArray(int id) throws NotFoundException {
        return super.getTextArray(replacementMap.get(id, id));
    }

    @Override
    public XmlResourceParser getXml(int id) throws NotFoundException {
        return super.getXml(replacementMap.get(id, id));
    }
    /**
     * Clears the map in place, so the map object captured by the MIUI hooks is emptied too and
     * every lookup falls back to the original id.
     */
    public static void unreplaceRes() {
        replacementMap.clear();
    }

    /**
     * Hooks TypedArray for the whole process. getResourceId is rewritten after it runs, so
     * attribute references come back mapped. The other hooks run before the original method: they
     * fetch the mapped id through that hooked getResourceId and, when the id lies in the patch
     * range, return the value from ResourceInjector.patchResources and skip the original.
     */
    public static void hookTypedArray(){
        XposedBridge.findAndHookMethod(TypedArray.class, "getResourceId", int.class, int.class, new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                int id = (Integer)param.getResult();
                android.util.Log.d("respatch", "getResourceId = " + Integer.toHexString(id));
                // Replaces the returned id with its mapping, for example 0x7f010005 becomes
                // 0x7e010005 when that pair is in the map; any other id is returned as is.
                param.setResult(PatchResources.replacementMap.get(id, id));

            }
        });
        XposedBridge.findAndHookMethod(TypedArray.class, "getColor", int.class, int.class, new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
                TypedArray array = (TypedArray)param.thisObject;
                // 0 is the default for attributes that hold no reference; it fails isPatchId, so
                // the original getColor runs.
                int retId = 0;
                // Only this hook catches NotFoundException; on a miss it leaves the result unset,
                // so the original TypedArray.getColor supplies the colour.
                try{
                    retId = array.getResourceId((Integer)param.args[0], 0);
                    android.util.Log.d("respatch", "getColor id = " + Integer.toHexString(retId));
                    if(isPatchId(retId)){
                        param.setResult(ResourceInjector.patchResources.getColor(retId));
                    }
                }catch(NotFoundException e){
                }
            }
        });

        XposedBridge.findAndHookMethod(TypedArray.class, "getColorStateList", int.class, new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) throws Throwable{
                TypedArray array = (TypedArray)param.thisObject;
                int retId = array.getResourceId((Integer)param.args[0], 0);
                android.util.Log.d("respatch", "getColorStateList id = " + Integer.toHexString(retId));
                if(isPatchId(retId)){
                    // The log line loads the resource once more before the call that sets the
                    // result.
                    android.util.Log.d("respatch", "getColorStateList test = " + (ResourceInjector.patchResources.getColorStateList(retId)));
                    param.setResult(ResourceInjector.patchResources.getColorStateList(retId));
                }
            }
        });

        XposedBridge.findAndHookMethod(TypedArray.class, "getDrawable", int.class, new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) throws Throwable{
                TypedArray array = (TypedArray)param.thisObject;
                int retId = array.getResourceId((Integer)param.args[0], 0);
                android.util.Log.d("respatch", "getDrawable id = " + Integer.toHexString(retId));
                if(isPatchId(retId)){
                    android.util.Log.d("respatch", "getDrawable test = " + (ResourceInjector.patchResources.getDrawable(retId)));
                    param.setResult(ResourceInjector.patchResources.getDrawable(retId));
                }
            }
        });

        XposedBridge.findAndHookMethod(TypedArray.class, "getString", int.class, new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) throws Throwable{
                TypedArray array = (TypedArray)param.thisObject;
                int retId = array.getResourceId((Integer)param.args[0], 0);
                android.util.Log.d("respatch", "getString id = " + Integer.toHexString(retId));
                if(isPatchId(retId)){
                    android.util.Log.d("respatch", "getString test = " + (ResourceInjector.patchResources.getString(retId)));
                    param.setResult(ResourceInjector.patchResources.getString(retId));
                }
            }
        });

        XposedBridge.findAndHookMethod(TypedArray.class, "getText", int.class, new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) throws Throwable{
                TypedArray array = (TypedArray)param.thisObject;
                int retId = array.getResourceId((Integer)param.args[0], 0);
                android.util.Log.d("respatch", "getText id = " + Integer.toHexString(retId));
                if(isPatchId(retId)){
                    android.util.Log.d("respatch", "getText test = " + (ResourceInjector.patchResources.getText(retId)));
                    param.setResult(ResourceInjector.patchResources.getText(retId));
                }
            }
        });

        XposedBridge.findAndHookMethod(TypedArray.class, "getTextArray", int.class, new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) throws Throwable{
                TypedArray array = (TypedArray)param.thisObject;
                int retId = array.getResourceId((Integer)param.args[0], 0);
                android.util.Log.d("respatch", "getTextArray id = " + Integer.toHexString(retId));
                if(isPatchId(retId)){
                    android.util.Log.d("respatch", "getTextArray test = " + (ResourceInjector.patchResources.getTextArray(retId)));
                    param.setResult(ResourceInjector.patchResources.getTextArray(retId));
                }
            }
        });
    }

    /**
     * Does nothing for a null class. The four hooks on Resources rewrite the id argument for every
     * Resources instance in the process, not just the MIUI one; the two getText hooks apply only
     * to the MIUI class. Each rewrite looks up the captured map and falls back to the original id.
     */
    public static void hookMiuiResources(Class<?> miuiResClazz, final SparseArray<Integer> replacementMap) {
            if(miuiResClazz !=null){
                // Logs the signature of every public method of the MIUI class; this has no effect
                // on the hooks.
                Method[] methods = miuiResClazz.getMethods();
                for(int i=0;i< methods.length;i++){
                    android.util.Log.d("respatch",methods[i].toGenericString());
                }

                XposedBridge.findAndHookMethod(Resources.class, "getLayout", int.class, new XC_MethodHook() {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
                        int id = (Integer)param.args[0];
                        android.util.Log.d("respatch", "getLayout miui id = " + Integer.toHexString(id));
                        param.args[0]= replacementMap.get(id, id);
                    }
                });

                XposedBridge.findAndHookMethod(Resources.class, "getDrawable", int.class, new XC_MethodHook() {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
                        int id = (Integer)param.args[0];
                        android.util.Log.d("respatch", "getDrawable miui id = " + Integer.toHexString(id));
                        param.args[0]= replacementMap.get(id, id);
                    }
                });
                XposedBridge.findAndHookMethod(Resources.class, "getColor", int.class, new XC_MethodHook() {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
                        int id = (Integer)param.args[0];
                        android.util.Log.d("respatch", "getColor miui id = " + Integer.toHexString(id));
                        param.args[0]= replacementMap.get(id, id);
                    }
                });
                XposedBridge.findAndHookMethod(Resources.class, "getColorStateList", int.class, new XC_MethodHook() {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
                        int id = (Integer)param.args[0];
                        android.util.Log.d("respatch", "getColorStateList miui id = " + Integer.toHexString(id));
                        param.args[0]= replacementMap.get(id, id);
                    }
                });
                XposedBridge.findAndHookMethod(miuiResClazz, "getText", int.class, new XC_MethodHook() {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
                        int id = (Integer)param.args[0];
                        android.util.Log.d("respatch", "getText miui id = " + Integer.toHexString(id));
                        param.args[0]= replacementMap.get(id, id);
                    }
                });
                XposedBridge.findAndHookMethod(miuiResClazz, "getText", int.class, CharSequence.class, new XC_MethodHook() {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
                        int id = (Integer)param.args[0];
                        android.util.Log.d("respatch", "getText miui id = " + Integer.toHexString(id));
                        param.args[0]= replacementMap.get(id, id);
                    }
                });
            }
    }

    /**
     * Accepts ids strictly between 0x7dffffff and 0x7f000000, that is, those whose top byte is
     * 0x7e: 0x7e010001 passes, while 0x7f010001 and 0 fail.
     */
    private static boolean isPatchId(int id){
        return 0x7dffffff < id && id < 0x7f000000;
    }
}
