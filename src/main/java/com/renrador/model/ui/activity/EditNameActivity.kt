/*
 * Lets the user change their display name. start posts the stored token to the user-detail
 * endpoint and fills editText with the returned name. A TextWatcher shows editDelete only while
 * the field holds non-blank text, and tapping editDelete clears the field. Tapping editUpdate
 * checks the trimmed text, shows a loading indicator and calls editName. editName posts the token,
 * name and avatar to the user-edit endpoint and hides the indicator whether the call succeeds or
 * fails. The screen closes with a success toast only when the status is 1 and a token is still
 * stored; otherwise it stays open.
 */
package com.renrador.model.ui.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.renrador.model.R
import com.renrador.model.base.BaseActivity
import com.renrador.model.bean.UserDetailBean
import com.renrador.model.bean.UserEdit
import com.renrador.model.constant.ApiConfig
import com.renrador.model.utils.OkHttpUtils
import com.renrador.model.utils.SaveUtil
import com.renrador.model.utils.isNotNull
import com.google.gson.Gson
import com.wudao.supersend.top.click
import com.wudao.supersend.utils.Logger

import org.json.JSONObject

class EditNameActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_edit_name
    }

    override fun initData() {
    }

    override fun initView() {

        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.write_back))

        findViewById<TextView>(R.id.toolbar_title)?.visibility = View.GONE

        //左侧返回按钮
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click {
            finish()
        }

        // afterTextChanged also fires for setText calls made in code. The name filled in by start
        // and the clearing done by editDelete therefore update the delete icon as well.
        findViewById<EditText>(R.id.editText)?.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                val et = s.toString()
                // Whitespace is trimmed before the check, so a field holding only spaces counts as
                // empty and keeps editDelete hidden. The two conditions give the same result.
                if (et.trim() != "" && s.toString().trim().length > 0) {

                    findViewById<ImageView>(R.id.editDelete).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.editDelete).visibility = View.GONE
                }
            }

        })

       //删除
        findViewById<ImageView>(R.id.editDelete).click{
            // Setting an empty Editable fires the watcher, which then hides editDelete.
            findViewById<EditText>(R.id.editText).setText(Editable.Factory.getInstance().newEditable(""))
        }
        //编辑名称修改
        findViewById<Button>(R.id.editUpdate).click{
            val resource:String;
            val data1=findViewById<EditText>(R.id.editText).text.toString()
            // For input "  ab " the check passes and "ab" is sent. For input "   " a failure toast
            // asks for a name and no request is made.
            if (data1.trim() != "" && data1.trim().length > 0) {
                resource = findViewById<EditText>(R.id.editText).text.toString()
                val data=resource.trim()
                // The loading indicator is shown before the request, and both callbacks of
                // editName call hideLoading1, so it is dismissed on success and on error.
                showLoading(this)
                editName(data)
            } else {
                showToastFailure(this,"请输入名称")
            }
        }

    }

    private fun editName(content:String){
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("name",content)
        json.put("avatar",null)
        Logger.d("test", "用户详情 json:" + json)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserEdit, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:" + data)
                val edit = Gson().fromJson(data.toString(), UserEdit::class.java)
                hideLoading1()
                // Only status 1 is handled. Any other status closes the indicator but leaves the
                // screen open with no message.
                when(edit.status){
                    1->{

                        // finish is called before the toast, and the toast still uses this
                        // activity as its context.
                        if (SaveUtil.getToken().isNotNull()) {
                            finish()
                            showToastSuccess(this@EditNameActivity,"修改成功")
                        }
                    }

                }
            }

            // On a network or server error only the indicator is hidden; the screen stays open and
            // the user sees no message.
            override fun onError(meg: String) {
                Logger.d("test", "用户详情 meg:" + meg)
                hideLoading1()
            }


        })

    }
    /**
     * Loads the current user details so the field starts out holding the existing name.
     */
    override fun start() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        Logger.d("test", "用户详情 json:" + json)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:" + data)
                val user = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                when{
                    // The field is filled only when the response has data and a token is stored;
                    // otherwise it keeps its layout text.
                    user.data!=null->{

                        if (SaveUtil.getToken().isNotNull()) {

                            // This setText fires the TextWatcher, so editDelete appears as soon as
                            // a non-blank name is filled in.
                            findViewById<EditText>(R.id.editText).setText(Editable.Factory.getInstance().newEditable(user.data.name))
                        }



                    }


                }
            }

            override fun onError(meg: String) {
                Logger.d("test", "用户详情 meg:" + meg)
            }


        })
    }


}
