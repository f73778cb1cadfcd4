package com.solnelia.cleaner_second.setting

/** One settings row; switchState -1 means the row has no switch, 0 off, 1 on. */
class DataItem(val id: Int, val icon: Int, val title: String, val desc: String, var switchState: Int)
