/*
 * Success listener passed with the organization removal request in DeleteFromCompanyClickListener;
 * it keeps that listener and takes no action on success.
 */
package com.telvovia.android.sidebar.ui.group;

import com.telvovia.android.sidebar.VoidSuccessListener;

class DeleteFromCompanyCallback implements VoidSuccessListener {
	final private DeleteFromCompanyClickListener listener;

	DeleteFromCompanyCallback(DeleteFromCompanyClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSuccess() {
	}
}
