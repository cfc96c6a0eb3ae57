/*
 * Holds OutputFileTaker, a mutable holder for an optional File.
 */
package com.nordeza.common.utils.android10

import java.io.File

class UExt {

    class OutputFileTaker(var file: File? = null)
}
