package com.example.guundi.feature.profile
