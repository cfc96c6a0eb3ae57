/*
 * Shows one MainFragment, created with the argument "aaa", by putting it in place of whatever
 * fills the fl_test container, using a transaction committed during onCreate.
 */
package com.nordeza.gkwrong.cuotibensdk

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.nordeza.gkwrong.R
import com.nordeza.gkwrong.cuotibensdk.fragment.MainFragment

class JumpActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jump)

        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        val mainFragment = MainFragment.newInstance("aaa")!!
        fragmentTransaction.replace(R.id.fl_test, mainFragment)
        fragmentTransaction.commit()
    }
}
