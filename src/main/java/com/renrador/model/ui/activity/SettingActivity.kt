/*
 * Settings screen that reads and writes the shared values held in SaveUtil. initView styles the
 * toolbar, sets each switch's checked state from SaveUtil, and then calls executeClick.
 * executeClick colours the switches and attaches listeners that write the user's changes back to
 * SaveUtil. Choices picked from CenterDialog lists are turned into stored values by their
 * position. The count-down choice and the camera switch also post an empty string on a
 * LiveEventBus channel, so observers elsewhere can re-read SaveUtil.
 */
package com.renrador.model.ui.activity

import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toolbar
import androidx.core.content.ContextCompat
import com.renrador.model.R
import com.renrador.model.base.BaseActivity
import com.renrador.model.ui.view.CenterDialog
import com.renrador.model.utils.SaveUtil
import com.jeremyliao.liveeventbus.LiveEventBus
import com.kyleduo.switchbutton.SwitchButton
import com.wudao.supersend.top.click

class SettingActivity : BaseActivity() {
    override  fun layoutId(): Int {

        return R.layout.activity_setting
    }
    override  fun start() {
    }

    override  fun initData() {
    }

    override  fun initView() {

        setTop("设置")

        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.write_back))
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setOnClickListener {

            onBackPressed()
        }
        findViewById<TextView>(R.id.toolbar_title).setTextColor(ContextCompat.getColor(this, R.color.white))
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(this, R.color.theme))
        findViewById<ImageButton>(R.id.toolbar_left_image_back).setVisibility(View.VISIBLE)
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click {
            finish()
        }

        // Checked states are loaded before executeClick attaches change listeners. Because of that
        // order, loading them neither writes back to SaveUtil nor posts the camera event.
        findViewById<SwitchButton>(R.id.ivWindow).setChecked(SaveUtil.floatWindow)
        findViewById<SwitchButton>(R.id.ivLock).setChecked(SaveUtil.lockContinue)
        findViewById<SwitchButton>(R.id.ivShake).setChecked(SaveUtil.shakeStop)
        findViewById<SwitchButton>(R.id.ivCamera).setChecked(SaveUtil.camera)
        findViewById<SwitchButton>(R.id.ivAudio).setChecked(SaveUtil.audio)
        executeClick()
    }

    /**
     * Every switch below follows one pattern. First its back colour is painted from the current
     * SaveUtil flag. Then, on each change, it is repainted and the new value is stored, so colour
     * and flag move together.
     */
    private fun executeClick() {

        findViewById<RelativeLayout>(R.id.tvCountDown).click {

            // Count-down choice: dialog positions 0 to 3 map to delays of 0, 3, 5 and 9. For
            // example, tapping the third entry (pos 2) stores 5. A position outside 0 to 3 leaves
            // delayTime unchanged.
            CenterDialog(this)
                .builder(
                    mutableListOf(
                        "关闭",
                        "3秒",
                        "5秒",
                        "9秒"
                    )
                )
                .setOnClickItemListener(object :CenterDialog.OnClickItemListener{

                    override  fun onItemClick( pos:Int,  string:String) {

                        when(pos){
                            0->{
                                SaveUtil.delayTime = 0
                            }
                            1->{
                                SaveUtil.delayTime = 3
                            }
                            2->{
                                SaveUtil.delayTime = 5
                            }
                            3->{

                                SaveUtil.delayTime = 9
                            }
                        }
                        // Posted after every pick, even one that matched no branch, so observers
                        // of the anim channel re-read delayTime. The payload is empty and carries
                        // no data.
                        LiveEventBus.get<String>("anim").post("")
                    }
                })
                .show()
        }
        // The initial colour has to be set by hand, since setChecked ran before any listener
        // existed and so painted nothing.
        if (SaveUtil.floatWindow){

            findViewById<SwitchButton>(R.id.ivWindow).setBackColorRes(R.color.text_color)
        }else{

            findViewById<SwitchButton>(R.id.ivWindow).setBackColorRes(R.color.color_switch_bg)

        }
        // buttonView is unused; the switch is found again by id. The repaint comes before the
        // store, and both happen on every change, including changes made in code once this
        // listener is attached.
        findViewById<SwitchButton>(R.id.ivWindow).setOnCheckedChangeListener { buttonView, isChecked ->

            if (isChecked){

                findViewById<SwitchButton>(R.id.ivWindow).setBackColorRes(R.color.text_color)
            }else{

                findViewById<SwitchButton>(R.id.ivWindow).setBackColorRes(R.color.color_switch_bg)

            }

            SaveUtil.floatWindow = isChecked
        }

        if (SaveUtil.lockContinue){

            findViewById<SwitchButton>(R.id.ivLock).setBackColorRes(R.color.text_color)
        }else{

            findViewById<SwitchButton>(R.id.ivLock).setBackColorRes(R.color.color_switch_bg)

        }
        findViewById<SwitchButton>(R.id.ivLock).setOnCheckedChangeListener { buttonView, isChecked ->

            if (isChecked){

                findViewById<SwitchButton>(R.id.ivLock).setBackColorRes(R.color.text_color)
            }else{

                findViewById<SwitchButton>(R.id.ivLock).setBackColorRes(R.color.color_switch_bg)

            }

            SaveUtil.lockContinue = isChecked
        }
        if (SaveUtil.shakeStop){

            findViewById<SwitchButton>(R.id.ivShake).setBackColorRes(R.color.text_color)
        }else{

            findViewById<SwitchButton>(R.id.ivShake).setBackColorRes(R.color.color_switch_bg)

        }
        findViewById<SwitchButton>(R.id.ivShake).setOnCheckedChangeListener { buttonView, isChecked ->

            if (isChecked){

                findViewById<SwitchButton>(R.id.ivShake).setBackColorRes(R.color.text_color)
            }else{

                findViewById<SwitchButton>(R.id.ivShake).setBackColorRes(R.color.color_switch_bg)

            }
            SaveUtil.shakeStop = isChecked
        }
        if (SaveUtil.camera){

            findViewById<SwitchButton>(R.id.ivCamera).setBackColorRes(R.color.text_color)
        }else{

            findViewById<SwitchButton>(R.id.ivCamera).setBackColorRes(R.color.color_switch_bg)

        }
        findViewById<SwitchButton>(R.id.ivCamera).setOnCheckedChangeListener { buttonView, isChecked ->

            if (isChecked){

                findViewById<SwitchButton>(R.id.ivCamera).setBackColorRes(R.color.text_color)
            }else{

                findViewById<SwitchButton>(R.id.ivCamera).setBackColorRes(R.color.color_switch_bg)

            }
            SaveUtil.camera = isChecked
            // Only the camera switch notifies other code, on the functionLayout3 channel. It posts
            // after storing the flag, so observers read the new value.
            LiveEventBus.get<String>("functionLayout3").post("")
        }
        if (SaveUtil.audio){

            findViewById<SwitchButton>(R.id.ivAudio).setBackColorRes(R.color.text_color)
        }else{

            findViewById<SwitchButton>(R.id.ivAudio).setBackColorRes(R.color.color_switch_bg)

        }
        findViewById<SwitchButton>(R.id.ivAudio).setOnCheckedChangeListener { buttonView, isChecked ->

            if (isChecked){

                findViewById<SwitchButton>(R.id.ivAudio).setBackColorRes(R.color.text_color)
            }else{

                findViewById<SwitchButton>(R.id.ivAudio).setBackColorRes(R.color.color_switch_bg)

            }
            SaveUtil.audio = isChecked
        }



        // Video quality stores the raw dialog position, 0 to 3, so each number's meaning is fixed
        // by the order of these labels. Reordering them changes what a stored value selects.
        findViewById<RelativeLayout>(R.id.tvVideo).click {

            CenterDialog(this)
                .builder(
                    mutableListOf(
                        "自动",
                        "低画质",
                        "标准画质",
                        "高清画质"
                    )
                )
                .setOnClickItemListener(object :CenterDialog.OnClickItemListener{

                    override  fun onItemClick( pos:Int,  string:String) {

                        SaveUtil.video = pos
                    }
                })
                .show()
        }
        findViewById<RelativeLayout>(R.id.tvFrame).click {

            CenterDialog(this)
                .builder(
                    mutableListOf(
                        "自动",
                        "20帧",
                        "30帧",
                        "40帧",
                        "50帧",
                        "60帧"
                    )
                )
                .setOnClickItemListener(object :CenterDialog.OnClickItemListener{

                    override  fun onItemClick( pos:Int,  string:String) {

                        // Frame choice maps position to a frame count, e.g. pos 2 stores 30. Both
                        // the first entry (pos 0) and the last (pos 5) store 60, so a stored 60
                        // cannot tell those two picks apart.
                        when(pos){
                            0->{
                                SaveUtil.frames = 60
                            }
                            1->{
                                SaveUtil.frames = 20
                            }
                            2->{
                                SaveUtil.frames = 30
                            }
                            3->{
                                SaveUtil.frames = 40
                            }
                            4->{
                                SaveUtil.frames = 50
                            }
                            5->{
                                SaveUtil.frames = 60
                            }
                        }
                    }
                })
                .show()

        }
        // Unlike the other choices, this one is wired to an ImageView rather than a RelativeLayout
        // row. Like video quality, it stores the raw position, here 0 to 2.
        findViewById<ImageView>(R.id.tvOrientation).click {

            CenterDialog(this)
                .builder(
                    mutableListOf(
                        "自动",
                        "横屏模式",
                        "竖屏模式"

                    )
                )
                .setOnClickItemListener(object :CenterDialog.OnClickItemListener{

                    override  fun onItemClick( pos:Int,  string:String) {
                        Log.d(TAG, "onItemClick: +++++++++++$pos")
                        SaveUtil.orientation = pos
                    }
                })
                .show()

        }


    }


}
