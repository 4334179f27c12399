/*
 * Reports whether the build type in Constants is the free one, comparing the two by reference with
 * ==.
 */
package com.lanmetia.utilities;

import android.content.Context;

import com.lanmetia.radio.Constants;

@SuppressWarnings("ALL")
public class GetAppType {

	Context context;

	public GetAppType(Context cont) {
		context = cont;
	}

	public Boolean isFree() {
		if(Constants.Type.free == Constants.type){
			return true;
		}else{
			return false;
		}
	}
}
