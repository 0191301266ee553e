/*
 * Common base for splash ad views: it holds the host activity, container, ad data, PeacockManager
 * and listener, and declares the load, show and dismiss steps that subclasses supply.
 */
package cn.ralvitor.ecalendar.common.loadingad;

import android.app.Activity;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.fenvilix.sdk.PeacockManager;

public abstract class AdViewBase {

	public boolean shown = false;
	protected Activity activity;
	protected ViewGroup adContainer;
	protected AdDex24Bean adBean;
	protected PeacockManager peacockManager;
	protected AdLoadingListener adListener;

	public AdViewBase(Activity act, ViewGroup adContainer, AdLoadingListener listener) {
		this.activity = act;
		this.adContainer = adContainer;
		this.adListener = listener;
	}

	/**
	 * Package-private, so implementations must sit in this package.
	 */
	abstract void loadAd();

	abstract void showContent();

	abstract void dismiss();
	
	public void onAdShown(){
		
	}

}
