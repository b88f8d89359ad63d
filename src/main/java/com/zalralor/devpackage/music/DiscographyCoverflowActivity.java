package com.zalralor.devpackage.music;

/**
 * The discography section shown as a coverflow of the records' covers; the same extras as
 * DiscographyListActivity.
 */
public class DiscographyCoverflowActivity extends DiscographyListActivity {
}
