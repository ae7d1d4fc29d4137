/*
 * Declares an empty abstract class that has no members and no behavior.
 */
package com.renlalio.anzhuangbao.data.local

abstract class AppDatabase
