package com.zalralor.devpackage.items;

/**
 * An item section (items, speakers or directory) shown as a coverflow; the same extras as
 * DirectoryListActivity.
 */
public class DirectoryCoverflowActivity extends DirectoryListActivity {
}
