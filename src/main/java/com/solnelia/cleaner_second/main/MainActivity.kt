package com.solnelia.cleaner_second.main

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity()
