package com.syvorix.detector.activity;

// SKELETON: to be written by its issue.
public class ElectricQuantity extends BaseActivity {
}
