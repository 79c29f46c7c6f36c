/*
 * Hosts HomeFragment and routes the options menu. The wallet item opens RedeemActivity, the coin
 * item opens WebPageActivity, and any other item opens MainActivity with the item's title in the
 * SetFragment extra and an empty isFromNotification extra. Each launch uses
 * FLAG_ACTIVITY_CLEAR_TOP, so a copy of the target already in the back stack is brought forward
 * and the activities above it are closed.
 */
package com.pelrorex.channel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.pelrorex.channel.R;
import com.pelrorex.channel.fragment.HomeFragment;

/**
 * Shows HomeFragment in nav_contentframe. The options menu opens MainActivity with the chosen
 * title as SetFragment, or RedeemActivity, or WebPageActivity.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Only on a fresh start: after recreation the fragment manager restores HomeFragment
        // itself, and replacing it again would discard its saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.nav_contentframe, new HomeFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        if (item.getItemId() == R.id.RedeemWallet) {
            intent = new Intent(getApplicationContext(), RedeemActivity.class);
        } else if (item.getItemId() == R.id.CoinScreen) {
            intent = new Intent(getApplicationContext(), WebPageActivity.class);
        } else {
            // The title is one MainActivity.SelectDrawerMenu compares with.
            intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("isFromNotification", "");
            intent.putExtra("SetFragment", item.getTitle().toString());
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        return true;
    }
}
