/*
 * Groups small message classes, each standing for one kind of notification, such as a Bluetooth
 * device found, connected or disconnected, a pen stroke point, a command with a value, or an area
 * to clip or OCR. Classes with no fields carry meaning by their type alone; the rest hold the data
 * a receiver needs.
 */
package com.nordeza.gkwrong.record

import android.bluetooth.BluetoothDevice
import android.graphics.RectF

class Event {

    class SendDevices(var device: BluetoothDevice)

    class ShowSearch(var list: MutableList<BluetoothDevice>)

    class HidePop

    class UploadAll

    class CloseCheckPop

    class RefreshSubmitButton


    class CheckMacBean( var mac: String)
    /**
     * type defaults to 0 when only the coordinates are given.
     */
    class StrokeDrawBean(var x: Int, var y: Int, var type: Int = 0)
    class FunctionBean(var command: String, var value: String)
    class AudioFunctionBean(val command: String, val value: String,val rect: RectF)
    class FunctionOtherBean(var command: String, var value: String)
    class DidConnect(var device: BluetoothDevice)
    class DidDisconnect
    class CloseBean(var str: String)

    class NotifyBattery
    class WrongBook(var subjectId: String)
    class WebBean(var type: String,val url: String)
    class EventBean(var type: String)
    class CheckPopup

    class JiucuoArea(var areaId: String, var command: String, var value: String)

    class PressLong(val type: Int)

    class ShowOcrResult(val rect: RectF,val result: String? = null,val hotspotId: String,val isOcrViewShow: Boolean)

    class ClipBitmap(val rect: RectF,val hotspotId: String)

    class SubmitBean(val submitStatus: Int)

    class ProgressBarBean(val type: Int = 0)
    class AudioGuideBean(val type: Int = 0)

    class JumpToPigai

    class SwitchBookBean(val bookType: Int = 0)

    class BBBOTA(var version: String)
}
