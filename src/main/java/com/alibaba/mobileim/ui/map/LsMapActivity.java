/*
 * Lets the user pick a place on an AMap map and returns it to the caller as a result intent
 * holding province, city, district, an address line, latitude and longitude. The activity starts
 * from the coordinates and address in its launch intent, or from a located position when none were
 * passed. The place can be chosen three ways: by picking a typed-input tip, by panning the map
 * under the centre-pinned marker (which is then reverse geocoded), or by typing free text that is
 * geocoded on confirm. Shared fields hold the current region and coordinates, and two boolean
 * flags track whether a text change came from the user and whether the current text came from a
 * resolved place.
 */
package com.alibaba.mobileim.ui.map;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;

import java.util.ArrayList;
import java.util.List;

public class LsMapActivity extends GoogleMapActivity {

	private static final 	String TAG = "LsMapActivity";
	
	private Activity 	mContext;
	private TextView 	confirm, mAddressFixed;
	
    private LinearLayout linearLayout;

    private AutoCompleteTextView autoCompleteTextView;
    
    private RelativeLayout  mGoBackLayout;

    private TextView mGoBackContent;
    
    private ProgressDialog mProgressDialog;
    
	/**
	 * Extra keys used both to read the starting region from the launch intent and to write the
	 * chosen region into the result intent.
	 */
	public static final String PROVINCE = "province";
	
	public static final String CITY = "city";
	
	public static final String DISTRICT = "district";
	
	/**
	 * Cleared around each programmatic setText so the text watcher neither fires an input-tip
	 * query nor treats the change as user typing; it is set back to true right after.
	 */
	private boolean isNeedShowAutoComplete = true;
	
	/**
	 * 1000 marks "no coordinate", since real latitudes and longitudes never reach it; when both
	 * fields still hold it after reading the intent, onCreate asks for the device location
	 * instead.
	 */
	private double latitude 		= 1000;
	
	private double longitude 		= 1000;
	
    private String Address = "", province = "", city = "", district = "";
    
    private boolean isAddressLocated = false;
    
    /**
     * Bound to the main looper so geocoding callbacks and worker-thread code can post their UI
     * updates and finish() onto the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    
    /**
     * True only while the input text comes from a picked tip or a reverse-geocoded map position;
     * typing clears it, and confirm then geocodes the free text instead of returning the stored
     * region and marker position.
     */
    private boolean isMarkedByUser = false;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
    	this.mContext = this;
    	
		super.onCreate(savedInstanceState);
		
        // Must run before the views are set up, because the region label and input box below are
        // filled from the fields it reads.
        initDataFromIntent();
        
        setTitle(R.string.activity_address);
        findViewById(R.id.title_back).setOnClickListener(LsMapClickListener);
        confirm = (TextView) findViewById(R.id.title_button);
        confirm.setBackgroundDrawable(null);
        confirm.setText(R.string.confirm);
        confirm.setVisibility(View.VISIBLE);
        confirm.setTextColor(Color.WHITE);
        confirm.setOnClickListener(LsMapClickListener);
        
        mGoBackLayout  = (RelativeLayout) findViewById(R.id.go_back_layout);
        mGoBackContent = (TextView) findViewById(R.id.go_back_content);
        mGoBackContent.setOnClickListener(LsMapClickListener);
        
        linearLayout = (LinearLayout) findViewById(R.id.address_layout);
        linearLayout.setVisibility(View.VISIBLE);
        mAddressFixed = (TextView) findViewById(R.id.address_fixed);
        mAddressFixed.setText(province + city + district);
        // The region label is display-only; it changes only when a tip is picked, a reverse
        // geocode succeeds or the user goes back to the starting point.
        mAddressFixed.setEnabled(false);
        autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.address_input);
        autoCompleteTextView.setText(Address);
        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(final CharSequence s, int start, int before, int count) {
				
				// Only user edits get here with the flag set; each one marks the place as
				// unresolved by dimming confirm to #91D2ED, hiding the info window and clearing
				// isMarkedByUser.
				if (isNeedShowAutoComplete) {
					
					confirm.setTextColor(Color.parseColor("#91D2ED"));
					
					marker.hideInfoWindow();
					
					isMarkedByUser = false;
					
					final String newText 		= s.toString().trim();
		            /**
		             * 输入提示
		             */
		            InputtipsQuery inputquery 	= new InputtipsQuery(newText, city);
		            
		            Inputtips inputTips 		= new Inputtips(LsMapActivity.this, inputquery);
		            
		            inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
		                @Override
		                public void onGetInputtips(final List<Tip> tipList, int rCode) {
		                	
		                    // The adapter is rebuilt from the tip names on every result. The click
		                    // listener finds the tip by the clicked name, since the adapter's filter
		                    // can leave list positions that no longer match tipList.
		                    if (rCode == 0) {// 正确返回
		                        final List<String> listString = new ArrayList<String>();
		                        
		                        for (int i = 0; i < tipList.size(); i++) {
		                            listString.add(tipList.get(i).getName());
		                        }
		                        
		                        ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.route_inputs,listString);
		                        
		                        autoCompleteTextView.setAdapter(aAdapter);
		                        
		                        aAdapter.notifyDataSetChanged();
		                        
		                        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		                        	
		                            @Override
		                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		                            	
		                                // The clicked name is mapped back to its tip by searching
		                                // listString, so when two tips share a name the first one
		                                // in the list is used.
		                                Tip tip = tipList.get(listString.indexOf(parent.getItemAtPosition(position)));
		                                
		                                // A tip without coordinates is ignored, leaving the
		                                // camera, fields and flags unchanged.
		                                if (tip.getPoint() == null) {
		                                	return;
		                                }
		                                
		                                LatLng target 		= new LatLng(tip.getPoint().getLatitude(), tip.getPoint().getLongitude());
		                                
		                                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 18.0F));
		                                
		                                marker.setSnippet(tip.getName());
		                                
		                                marker.showInfoWindow();
		                                
		                                confirm.setTextColor(Color.WHITE);
		                                
		                                // The go-back option appears only when both the tip's
		                                // latitude and its longitude differ from the stored ones;
		                                // it is checked before the fields are overwritten below.
		                                if (tip.getPoint().getLatitude() != latitude && tip.getPoint().getLongitude() != longitude) {
		                                	
		                                	mGoBackLayout.setVisibility(View.VISIBLE);
		                                }
		                                
		                                hideKeyBoard();
		                                
		                                // The stored coordinates track the picked tip. Panning
		                                // leaves these coordinates alone, which is why confirm reads
		                                // marker.getPosition rather than these fields.
		                                latitude 	= tip.getPoint().getLatitude();
		                                
		                                longitude 	= tip.getPoint().getLongitude();
		                                
		                                // Strips the known region prefix from the tip's district
		                                // text, e.g. with province "P" and city "C", a district
		                                // "PCD" becomes "D", so the label does not repeat the
		                                // region.
		                                district 	= tip.getDistrict().replaceFirst(province, "").replaceFirst(city, "");
		                                
		                                mAddressFixed.setText(province + city + district);
		                                
		                                isMarkedByUser = true;
		                            }
		                            
		                        });
		                    } 
		                }
		            });
		            
		            inputTips.requestInputtipsAsyn();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Runs after onTextChanged for every change. An emptied box always dims confirm;
				// non-empty text set programmatically (flag false) turns confirm white, while user
				// typing keeps the dim colour set in onTextChanged.
				if (TextUtils.isEmpty(s.toString())) {
					
					confirm.setTextColor(Color.parseColor("#91D2ED"));
					
					marker.hideInfoWindow();
				} else if (!isNeedShowAutoComplete) {
					
					confirm.setTextColor(Color.WHITE);
				}
			}
		});
        
        DisplayMetrics dm = getResources().getDisplayMetrics();
        
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_place));
        
        marker.setDraggable(false);
        
        // Pins the marker to the screen's centre pixel so panning moves the map under it; the
        // marker's position is then always the map centre that gets reverse geocoded on touch-up.
        marker.setPositionByPixels(dm.widthPixels / 2, dm.heightPixels / 2);
        
        marker.showInfoWindow();
        
        // With no network only a toast is shown and the map keeps its default view; with no
        // coordinates passed the device is located; otherwise the camera jumps to the passed point
        // at zoom 18.
        if(WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
        	
        	NotificationUtils.showToast(R.string.net_null, this);
    	} else if(longitude == 1000 && latitude == 1000) {
    		
    		findLocation();
    	} else {
    		
    		LatLng 		target = new LatLng(latitude, longitude);
    		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 18.0F));
        	marker.showInfoWindow();
    	}
        
        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
        	
            @Override
            public void onTouch(MotionEvent event) {
            	
            	// The info window is hidden while the finger is down or moving and refreshed on
            	// release, when the new centre position is reverse geocoded.
            	switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					
					marker.hideInfoWindow();
					break;
				case MotionEvent.ACTION_UP:
					
					resolveCurrentMarker(marker);
					
					break;
				case MotionEvent.ACTION_MOVE:
					
					marker.hideInfoWindow();
					break;

				default:
					break;
				}
            }
        });
        
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker clickedMarker) {
				
				// Returning true consumes marker taps so the map's default marker-click handling
				// does not run.
				return true;
			}
		});
	}
	
	/**
	 * Reverse geocodes the marker's current position and, on success, replaces the region fields,
	 * label, input text and info-window snippet with the resolved place and marks it as chosen.
	 * Each call makes its own GeocodeSearch, so quick successive drags can produce several
	 * callbacks, each overwriting the fields in turn.
	 */
	private void resolveCurrentMarker(final Marker markerEnd) {
		
		GeocodeSearch geocoderSearch = new GeocodeSearch(mContext);
        
		geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			
			@Override
			public void onGeocodeSearched(GeocodeResult resultGeocode, int rCode) {
			}
			
			@Override
			public void onRegeocodeSearched(RegeocodeResult resultRegeocode, int rCode) {
				
				// On any error code or empty result the callback returns early, so the fields,
				// text and flags keep their earlier values.
				if (rCode != 0 || resultRegeocode == null || resultRegeocode.getRegeocodeAddress() == null) {
					return;
				}
				
				RegeocodeAddress addr = resultRegeocode.getRegeocodeAddress();
				
				province = addr.getProvince();
				
				city = addr.getCity();
				
				district = addr.getDistrict();
				
				mAddressFixed.setText(province + city + district);
				
				// Guarding setText keeps the resolved text from starting a new tip query and from
				// clearing isMarkedByUser, which is set to true just below.
				isNeedShowAutoComplete = false;
				
				String resolved = getResolvedString(addr);
				
				autoCompleteTextView.setText(resolved);
				
				isNeedShowAutoComplete = true;
				
				marker.setSnippet(resolved);
				
				marker.showInfoWindow();
				
				isMarkedByUser = true;
				
				// Compared against the stored coordinates, which only a picked tip or
				// onLocationFind change, so the go-back option appears once the centre has moved
				// off that point in both latitude and longitude.
				if (markerEnd.getPosition().latitude != latitude && markerEnd.getPosition().longitude != longitude) {
                	
                	mGoBackLayout.setVisibility(View.VISIBLE);
                }
				
				confirm.setTextColor(Color.WHITE);
			}
		});
		
		LatLonPoint latLonPoint 	= new LatLonPoint(markerEnd.getPosition().latitude, markerEnd.getPosition().longitude);
		
		// Searches within 100 metres of the point, with the point given in AMap coordinates.
		RegeocodeQuery regecodeQuery = new RegeocodeQuery(latLonPoint, 100, "autonavi");
		
	    geocoderSearch.getFromLocationAsyn(regecodeQuery);
	}
	
	/**
	 * Removes the first occurrence of the province, city and district from the formatted address,
	 * leaving the street part, e.g. "PCDStreet 5" with province "P", city "C" and district "D"
	 * gives "Street 5". replaceFirst treats each name as a regular expression.
	 */
	private String getResolvedString(RegeocodeAddress addr) {
		
        String mResolvedString 	= addr.getFormatAddress();
        
        mResolvedString 		= mResolvedString.replaceFirst(addr.getProvince(), "");
        
        mResolvedString 		= mResolvedString.replaceFirst(addr.getCity(), "");
        
        mResolvedString 		= mResolvedString.replaceFirst(addr.getDistrict(), "");
        
        return mResolvedString;
    }
	
	@Override
	public View getInfoWindow(Marker marker) {
		
		return getLayoutInflater().inflate(R.layout.ls_map_info_window, mapView, false);
	}
	
	@Override
	public void onLocationFind(AMapLocation location) {
		
		super.onLocationFind(location);
		
		latitude 		            = location.getLatitude();
        
        longitude 		            = location.getLongitude();
        
        Address 		            = location.getAddress();
        
        isNeedShowAutoComplete      = false;
        
        autoCompleteTextView.setText(Address);
        
        isNeedShowAutoComplete      = true;
        
        // Only when the screen was opened without coordinates, the first located point and address
        // are written into the launch intent, so the go-back action can later return to them.
        if (!getIntent().hasExtra("latitude")) {
        	
        	getIntent().putExtra("latitude", latitude);
        	
        	getIntent().putExtra("longitude", longitude);
        	
        	getIntent().putExtra("addressName", Address);
        }
	}
	
	/**
	 * Missing coordinate extras default to the 1000 marker; missing string extras leave the fields
	 * null.
	 */
	private void initDataFromIntent() {
		
		Intent intent 	= getIntent();
		
		latitude 		= intent.getDoubleExtra("latitude", 1000);
		
		longitude 		= intent.getDoubleExtra("longitude", 1000);
		
		Address 		= intent.getStringExtra("addressName");
		
		province 		= intent.getStringExtra(LsMapActivity.PROVINCE);
		
		city 			= intent.getStringExtra(LsMapActivity.CITY);
		
		district 		= intent.getStringExtra(LsMapActivity.DISTRICT);
	}
	
	/**
	 * Handles the title back button, the confirm button and the go-back action, told apart by view
	 * id.
	 */
	View.OnClickListener LsMapClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			int vId = v.getId();
					
			if (vId == R.id.title_back) {
        		
        		finish();
	        } else if (vId == R.id.title_button) {
	        	
	        	// Confirm has three outcomes: empty text only shows a toast; a resolved place is
	        	// returned at once; free text is first forward geocoded on a worker thread.
	        	if (TextUtils.isEmpty(autoCompleteTextView.getText().toString())) {
	        		
	        		NotificationUtils.showToast("上课地点不能为空", mContext);
	        	} else if (isMarkedByUser) {
	        		
	        		Intent intent 	= new Intent();
	        		
	        		intent.putExtra(LsMapActivity.PROVINCE, province);
	        		
	        		intent.putExtra(LsMapActivity.CITY, city);
	        		
	        		intent.putExtra(LsMapActivity.DISTRICT, district);
	        		
	        		intent.putExtra("addressName", autoCompleteTextView.getText().toString());
	        		
	        		intent.putExtra("latitude", marker.getPosition().latitude);
	        		
	        		intent.putExtra("longitude", marker.getPosition().longitude);
	        		
	        		setResult(Activity.RESULT_OK, intent);
				
	        		finish();	
	        	} else {
	        		
	        		// The loading dialog is shown on the UI thread before the geocode search is
	        		// started from a pool thread.
	        		showLoadingDialog();
	        		
	        		WXThreadPoolMgr.getInstance().execute(new Runnable() {
						
						@Override
						public void run() {
							
							try {
								
								GeocodeSearch geocodeSearch = new GeocodeSearch(mContext);
				        		
				        		geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
									
									@Override
									public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
									}
									
									@Override
									public void onGeocodeSearched(final GeocodeResult result, int rCode) {
										
										// Only a zero result code returns a place; the result
										// intent is built and the activity finished on the main
										// thread through mHandler.
										if (rCode == 0) {
											
											mHandler.post(new Runnable() {
												
												@Override
												public void run() {
													
													hideLoadingDialog();
													
													Intent intent = new Intent();
									        		
									        		// The first geocode match supplies region and
									        		// coordinates; with no match the stored region and
									        		// the marker position are returned instead, together
									        		// with the typed text either way.
									        		if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {
									        			
									        			intent.putExtra(LsMapActivity.PROVINCE, result.getGeocodeAddressList().get(0).getProvince());
									        			
									        			intent.putExtra(LsMapActivity.CITY, result.getGeocodeAddressList().get(0).getCity());
									        			
									        			intent.putExtra(LsMapActivity.DISTRICT, result.getGeocodeAddressList().get(0).getDistrict());
									        			
									        			intent.putExtra("addressName", autoCompleteTextView.getText().toString());
									        			
									        			intent.putExtra("latitude", result.getGeocodeAddressList().get(0).getLatLonPoint().getLatitude());
									        			
									        			intent.putExtra("longitude", result.getGeocodeAddressList().get(0).getLatLonPoint().getLongitude());
									        		} else {
									        			
									        			intent.putExtra(LsMapActivity.PROVINCE, province);
									        			
									        			intent.putExtra(LsMapActivity.CITY, city);
									        			
									        			intent.putExtra(LsMapActivity.DISTRICT, district);
									        			
									        			intent.putExtra("addressName", autoCompleteTextView.getText().toString());
									        			
									        			intent.putExtra("latitude", marker.getPosition().latitude);
									        			
									        			intent.putExtra("longitude", marker.getPosition().longitude);
									        		}
									        		
									        		setResult(Activity.RESULT_OK, intent);
												
									        		finish();
												}
											});
										} else if(rCode == 27) {
											
											hideLoadingDialog();
											
											NotificationUtils.showToast(R.string.net_null, mContext);
										} else {
											
											hideLoadingDialog();
											
											NotificationUtils.showToast("地理位置服务异常，请稍后再试", mContext);
										}
										
									}
								});
				        		
				        		geocodeSearch.getFromLocationNameAsyn(new GeocodeQuery(autoCompleteTextView.getText().toString(), city));
							} catch (final Exception e) {
								
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										
										WxLog.w(TAG, "onClick: ", e);
										
										NotificationUtils.showToast("地理位置服务异常，请稍后再试", mContext);
										
										Intent intent = new Intent();
										
										setResult(Activity.RESULT_CANCELED, intent);
										
										finish();
									}
								});
							}
						}
					});
	        	}
	        } else if (vId == R.id.go_back_content) {
	        	
	        	// Restores the point, region and address the screen was opened with (or first
	        	// located at), then hides the go-back option.
	        	Intent intent 			 = getIntent();
        		
        		LatLng target 			 = new LatLng(intent.getDoubleExtra("latitude", 1000), intent.getDoubleExtra("longitude", 1000));
        		
        		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 18.0F));
        		
        		marker.showInfoWindow();
        		
        		province 				 = intent.getStringExtra(LsMapActivity.PROVINCE);
        		city 					 = intent.getStringExtra(LsMapActivity.CITY);
        		district 				 = intent.getStringExtra(LsMapActivity.DISTRICT);
        		mAddressFixed.setText(province + city + district);
        		
        		isNeedShowAutoComplete   = false;
        		
        		autoCompleteTextView.setText(intent.getStringExtra("addressName"));
        		
        		isNeedShowAutoComplete   = true;
        		
        		mGoBackLayout.setVisibility(View.GONE);
	        }
		}
	};
	
	/**
	 * Any dialog still showing is dismissed before a new one replaces it, so at most one loading
	 * dialog is tracked. The dialog can be cancelled with the back key but not by touching outside
	 * it, and the key listener returns false so default key handling still applies.
	 */
	private void showLoadingDialog() {
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(R.string.operate_loading));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
				return false;
			}
		});
		mProgressDialog.show();
	}

	/**
	 * Safe to call with no dialog or an already dismissed one; it only dismisses a dialog that is
	 * currently showing.
	 */
	private void hideLoadingDialog() {
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
}
