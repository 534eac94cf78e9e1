/*
 * Stand-in for the recharge (payment) screen: billing is a payment service that is not rebuilt
 * here. It always answers unpaid: it says that no payment was made and returns, and the balance
 * stays as it is.
 */
package com.gc.daijia;

import android.os.Bundle;

public class RechargeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every launch ends at once: a toast, RESULT_CANCELED for the caller, then finish().
		showToast(R.string.recharge_unpaid);
		setResult(RESULT_CANCELED);
		finish();
	}
}
