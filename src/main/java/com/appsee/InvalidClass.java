package com.appsee;

// Stands for a view class that could not be loaded.
class InvalidClass {
}
