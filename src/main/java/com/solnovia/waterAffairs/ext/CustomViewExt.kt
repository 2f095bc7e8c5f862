/*
 * Shared UI helpers for lists, pagers, the keyboard, countdown text, permissions, app updates and
 * image picking. updateDialog shows a dialog that cannot be dismissed from outside and goes
 * through getPermission to request storage access before it runs the caller's action. downloadApk
 * works on its own: it fetches the APK on an IO coroutine, shows a progress dialog while
 * downloading, and installs the saved file when the download succeeds. setListDataBackFunction
 * appends one loaded page to a quick adapter and updates its load-more state. picChoice opens a
 * gallery limited to one image and returns a single file path through the callback.
 */
package com.solnovia.waterAffairs.ext

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solnovia.waterAffairs.R
import com.solnovia.waterAffairs.model.BaseListModel
import com.solnovia.waterAffairs.model.VersionModel
import com.solnovia.waterAffairs.utils.GlideEngine
import com.solnovia.waterAffairs.utils.ImgCompressEngine
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import me.hgj.jetpackmvvm.ext.download.DownLoadManager
import me.hgj.jetpackmvvm.ext.download.OnDownLoadListener

// 配置 ViewPager
fun ViewPager2.init(
    fragment: Fragment,
    fragments: ArrayList<Fragment>,
    isUserInputEnabled: Boolean = true
): ViewPager2 {
    //是否允许用户滑动
    this.isUserInputEnabled = isUserInputEnabled
    // The adapter reads the caller's list on each call, so its item count and positions follow
    // whatever that list holds at the time.
    this.adapter = object : FragmentStateAdapter(fragment) {
        override fun createFragment(position: Int): Fragment {
            return fragments[position]
        }

        override fun getItemCount(): Int {
            return fragments.size
        }
    }
    return this
}

//隐藏软键盘
fun hideSoftKeyboard(activity: Activity?) {
    // Does nothing when the activity is null or no view has focus, because the window token comes
    // from the focused view.
    if (activity != null) {
        // 获取当前屏幕内的焦点view
        val view: View? = activity.currentFocus
        if (view != null) { // 当前页面上有焦点view，则隐藏软键盘
            val inputMethodManager =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // HIDE_NOT_ALWAYS leaves a keyboard that was opened with SHOW_FORCED on screen.
            inputMethodManager.hideSoftInputFromWindow(
                view.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }
}

//倒计时
fun countDownText(
    txt: TextView,
    leftTime: Long
) {
    // leftTime is in seconds; for example, 90061 gives 1 day, 1 hour, 1 minute and 1 second.
    val utils = SpanUtils.with(txt)

    val day_diff: Long = leftTime / 24 / 60 / 60
    val hour_diff: Long = leftTime / 60 / 60 % 24
    val min_diff: Long = leftTime / 60 % 60
    val sec_diff: Long = leftTime % 60

    // Each setForegroundColor applies to the segment appended just before it, so only the numbers
    // are colored and the unit labels keep the default color.
    utils.append("剩余")
    // Days and hours are left out when they are zero, but minutes and seconds always appear; for
    // example, 45 shows 0 minutes and 45 seconds.
    if (day_diff > 0) {
        utils.append(day_diff.toString())
        utils.setForegroundColor(Color.parseColor("#01763a"))
        utils.append("天")
    }
    if (hour_diff > 0) {
        utils.append(hour_diff.toString())
        utils.setForegroundColor(Color.parseColor("#01763a"))
        utils.append("小时")
    }
    utils.append(min_diff.toString())
    // A zero or negative time turns minutes and seconds red. Negative remainders carry the sign,
    // so -30 shows 0 minutes and -30 seconds.
    if (leftTime <= 0) {
        utils.setForegroundColor(Color.RED)
    } else {
        utils.setForegroundColor(Color.parseColor("#01763a"))
    }
    utils.append("分")
    utils.append(sec_diff.toString())
    if (leftTime <= 0) {
        utils.setForegroundColor(Color.RED)
    } else {
        utils.setForegroundColor(Color.parseColor("#01763a"))
    }
    utils.append("秒")

    // SpanUtils.with bound the builder to txt, so create writes the finished spans into that view.
    utils.create()

}

/**
 * 设置列表数据
 * @param T
 * @param localList 本地数据
 * @param listData 请求数据
 * @param adapter
 * @param swipeRefreshLayout
 */
fun <T : Any> setListDataBackFunction(
    localList: ArrayList<T>,
    listData: BaseListModel<T>,
    adapter: BaseQuickAdapter<T, out BaseViewHolder>,
    swipeRefreshLayout: SwipeRefreshLayout? = null
) {
    // The refresh spinner is stopped first, so it also ends when the page is empty.
    if (swipeRefreshLayout != null) {
        swipeRefreshLayout.isRefreshing = false
    }
    // The page is appended, not substituted, so a refresh needs localList cleared beforehand;
    // notifyDataSetChanged only shows the new rows if the adapter displays this same list.
    localList.addAll(listData.result)
    adapter.notifyDataSetChanged()

    // hasNext decides whether the load-more footer stays ready for another page or switches to its
    // end state.
    if (listData.hasNext) {
        adapter.loadMoreModule.loadMoreComplete()
    } else {
        adapter.loadMoreModule.loadMoreEnd()
    }
    // The empty layout appears only while the adapter has no data.
    adapter.setEmptyView(R.layout.empty_list_view)
}

//检查更新dialog
fun updateDialog(
    context: Context,
    model: VersionModel,
    permissionSuccess: () -> Unit,
) {
    val builder = AlertDialog.Builder(context)
    builder.setTitle("检测到版本更新！")
    builder.setMessage(model.updateContent)
    // Download first asks for storage permission; when it is granted, permissionSuccess runs and
    // then the dialog closes.
    builder.setPositiveButton("下载") { di, _ ->
        getPermission(
            {
                permissionSuccess.invoke()
                di?.dismiss()
            }, {
                ToastUtils.showShort("拒绝访问文件夹将无法更新app")
                // When updateFlag equals 1, denying permission exits the app; any other value only
                // dismisses the dialog.
                if (model.updateFlag == 1) {
                    AppUtils.exitApp()
                } else {
                    di?.dismiss()
                }
            },
            PermissionConstants.STORAGE
        )

    }
    // Follows the same updateFlag rule as a permission denial: 1 exits the app, and any other
    // value dismisses the dialog.
    builder.setNegativeButton("取消") { di, _ ->
        if (model.updateFlag == 1) {
            AppUtils.exitApp()
        } else {
            di?.dismiss()
        }
    }
    // Touching outside the dialog or pressing back does not close it, so a button press is the
    // only way out.
    builder.setCancelable(false)
    builder.show()
}

//权限申请
fun getPermission(
    onGranted: () -> Unit,
    onDenied: () -> Unit,
    vararg permission: String
) {
    // onDenied runs for both temporary and permanent denials, and the lists of permission names
    // are not passed to the callbacks.
    PermissionUtils.permissionGroup(
        *permission
    )
        .callback(object : PermissionUtils.FullCallback {
            override fun onGranted(granted: List<String>) {
                onGranted.invoke()
            }

            override fun onDenied(
                deniedForever: List<String>,
                denied: List<String>
            ) {
                onDenied.invoke()
            }
        }).request()
}

//下载apk
fun downloadApk(model: VersionModel, progressDialog: ProgressDialog) {
    // GlobalScope ties the download to no screen's lifecycle, so it keeps running after the
    // calling screen closes.
    GlobalScope.launch(Dispatchers.IO) {
        // Saves model.appUrl into the internal app cache directory under a fixed key and file
        // name, so a later download reuses that same name.
        DownLoadManager.downLoad(
            "1",
            model.appUrl, PathUtils.getInternalAppCachePath(),
            "fulingpost.apk", true,
            object : OnDownLoadListener {
                override fun onDownLoadPrepare(key: String) {
                    progressDialog.setMessage("下载中，请稍后...")
                    progressDialog.show()
                }

                override fun onDownLoadPause(key: String) {

                }

                // An error logs the message, shows it in a toast and closes the progress dialog;
                // nothing retries the download.
                override fun onDownLoadError(key: String, throwable: Throwable) {
                    Log.e("-------->", throwable.message + "")
                    ToastUtils.showShort("下载失败，" + (throwable.message ?: ""))
                    progressDialog.dismiss()
                }

                // Closes the progress dialog before handing the saved file path to the system
                // installer.
                override fun onDownLoadSuccess(key: String, path: String, size: Long) {
                    ToastUtils.showShort("下载成功")
                    progressDialog.dismiss()
                    AppUtils.installApp(path)
                }

                override fun onUpdate(key: String, progress: Int, read: Long, count: Long, done: Boolean) {

                }

            })
    }

}


//选图
fun picChoice(context: Context?, url: (String) -> Unit) {
    // Allows one image, compresses it through ImgCompressEngine, and masks the other items once
    // that one is selected.
    PictureSelector.create(context)
        .openGallery(SelectMimeType.ofImage())
        .setImageEngine(GlideEngine.createGlideEngine())
        .setMaxSelectNum(1)
        .setCompressEngine(ImgCompressEngine())
        .isMaxSelectEnabledMask(true)
        .forResult(object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: ArrayList<LocalMedia>?) {
                // Only the first result is used. The compressed path wins if compression ran, then
                // realPath, then availablePath; if none of these applies, url is never called.
                val media = result?.get(0)
                if (media != null) {
                    if (media.isCompressed) {
                        url.invoke(media.compressPath)
                    } else if (media.realPath != null) {
                        url.invoke(media.realPath)
                    } else if (media.availablePath != null) {
                        url.invoke(media.availablePath)
                    }

                }

            }

            // Cancelling the picker reports nothing to the caller.
            override fun onCancel() {}
        })
}
