// Plain stand-in for com.trello.rxlifecycle2.components.support.RxAppCompatActivity: the served
// artifact is built on the old support library, which cannot stand beside androidx. Nothing of
// its lifecycle binding is called, so it only gives the AppCompat base.
package com.trello.rxlifecycle2.components.support;

import androidx.appcompat.app.AppCompatActivity;

/** AppCompat activity base of the screens. */
public class RxAppCompatActivity extends AppCompatActivity {
}
