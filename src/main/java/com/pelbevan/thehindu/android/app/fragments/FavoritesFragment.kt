package com.pelbevan.thehindu.android.app.fragments

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONArrayRequestListener
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.valtalia.bookmark.repo.BookmarkRepository
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.adapters.FavoriteArticlesAdapter
import com.pelbevan.thehindu.android.app.listeners.IDeleteArticleFavListener
import com.pelbevan.thehindu.android.app.models.articles.ArticleDetailModel
import com.pelbevan.thehindu.android.app.utils.CommonUtils
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson

import org.json.JSONArray
import org.json.JSONObject

/**
 * A simple [Fragment] subclass.
 * Use the [FavoritesFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class FavoritesFragment : Fragment(), IDeleteArticleFavListener {
    private var param1: String? = null
    private var param2: String? = null

    private var offset = 0
    /**
     * Page size for the favourites id request; it is also the step added to offset per page.
     */
    private var limit = 15
    private var allIds = JSONArray()

    lateinit var recyclerView: RecyclerView

    lateinit var noData: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_favorites, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUIProperties(view)
        // makeRequest appends to allIds, so without this reset a recreated view would keep the old
        // ids, and the count comparison would fail.
        allIds = JSONArray()
        offset = 0
        makeRequest()

    }

    override fun onResume() {
        super.onResume()
        // Re-checks the user's access each time the fragment resumes; the callback only logs to
        // Crashlytics.
        CommonUtils.checkIfUserHasAccess(requireContext()){
            FirebaseCrashlytics.getInstance().log("Favorites Access updated")
        }
    }

    private fun setUIProperties(view: View) {
        recyclerView = view.findViewById(R.id.article_list)
        noData = view.findViewById(R.id.noData)
        noData.visibility = View.GONE


    }

    private fun showDownloadProgressDialog(): ProgressDialog? {

        var progressDialog: ProgressDialog? = null
        try {
            progressDialog = ProgressDialog (requireContext())
            progressDialog.setTitle("Loading")
            progressDialog.setMessage(getString(com.valtalia.lib.enews.R.string.downloading_message))
            progressDialog.setCanceledOnTouchOutside(false)
            progressDialog.setCancelable(false)
            progressDialog.isIndeterminate = true
            // The dialog is shown only while the activity is not finishing, since showing a window
            // for a finishing activity can throw.
            if (!requireActivity().isFinishing && !progressDialog.isShowing()) {
                progressDialog.show()
            }
            return progressDialog
        }catch (ex:Exception){
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
        return null

    }

    private fun hideDialog(progressDialog: ProgressDialog?){
        try {
            // Dismisses only a dialog that is still showing and whose activity is not finishing
            // (a detached fragment's dialog too); any exception is recorded, not rethrown.
            if(activity?.isFinishing != true && progressDialog!=null && progressDialog.isShowing){
                progressDialog.dismiss()
            }
        }catch (ex:Exception){
            FirebaseCrashlytics.getInstance().recordException(ex)
        }

    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment FavoritesFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            FavoritesFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }

    /**
     * Make API request to get the fav ids
     */
    private fun makeRequest() {
        val userId = SharedPreferencesUtil.getInstance(requireContext()).uid

        // Pages through the favourite ids by offset and limit; each response's ids are appended to
        // allIds, so callers must reset allIds and offset before the first page.
        AndroidNetworking.get("https://uf.epaper-service.example/favourites?userId=" + userId + "&pub=" + "BLEP".lowercase() + "&offset=" + offset + "&limit=" + limit)
            .addHeaders("x-client-auth", SharedPreferencesUtil.getInstance(requireContext()).pianoToken)
            .build()
            .getAsJSONObject(object :JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    try {
                        // A null response throws here and ends in the catch below. A response
                        // without code 0 and status true leaves the view unchanged.
                        if (response!!.length() > 0 && response.has("code") && response.get("code") == 0 && response.get("status") == true ){
                            // If data is not a JSONArray, the cast throws and the exception is
                            // only recorded.
                            val array = response.get("data") as JSONArray
                            for (i in 0 until array.length()){
                                allIds.put(array[i])
                            }
                            if (allIds.length() > 0){
                                noData.visibility = View.GONE
                                // Details are fetched once the collected ids equal the server's
                                // count, or a page comes back short (the last page, also when
                                // count is missing or the list changed between pages). For
                                // example, with count 40 and limit 15, pages at offsets 0, 15 and
                                // 30 return 15, 15 and 10 ids, and the third page triggers
                                // getArticleDetails.
                                if (array.length() < limit || (response.has("count") && response.get("count") == allIds.length())){
                                    //all ids fetched, process the article details
                                    getArticleDetails(allIds)
                                }
                                else{
                                    // Moves the window forward by one page before requesting the
                                    // next ids.
                                    offset += limit // set the current offset value
                                    //get the next set of ids
                                    makeRequest()
                                }
                            }
                            else{
                                //show no articles mesg
                                noData.visibility = View.VISIBLE
                                recyclerView.apply {
                                    // set a LinearLayoutManager to handle Android
                                    // RecyclerView behavior
                                    layoutManager = LinearLayoutManager(requireContext())
                                    setHasFixedSize(true)
                                    // set the custom adapter to the RecyclerView
                                    adapter = FavoriteArticlesAdapter(
                                        requireContext(),
                                        emptyList(),
                                        this@FavoritesFragment
                                    )
                                }
                            }
                        }
                    }catch (ex:Exception){
                        FirebaseCrashlytics.getInstance().recordException(ex)
                    }

                }

                // On a network or parse failure, the empty state is shown with an empty adapter,
                // so the list shows no rows from an earlier load.
                override fun onError(anError: ANError?) {
                    // A fragment that was left before the answer came shows nothing.
                    if (!isAdded) return
                    noData.visibility = View.VISIBLE
                    recyclerView.apply {
                        // set a LinearLayoutManager to handle Android
                        // RecyclerView behavior
                        layoutManager = LinearLayoutManager(requireContext())
                        setHasFixedSize(true)
                        // set the custom adapter to the RecyclerView
                        adapter = FavoriteArticlesAdapter(
                            requireContext(),
                            emptyList(),
                            this@FavoritesFragment
                        )
                    }
                }

            })
    }

    /**
     * Make API request to get the articles details
     */

    private fun getArticleDetails(list: JSONArray){
        val jsonObject= JSONObject()
        jsonObject.put("ids",list)
        // The getarticles body uses the first two characters of the lowercase pub code, while the
        // favourites endpoints use the full lowercase code.
        jsonObject.put("pub","BLEP".lowercase().substring(0,2))
        // This may be null if creating or showing the dialog failed; hideDialog accepts null.
        val loadingDialog = showDownloadProgressDialog()

        AndroidNetworking.post("https://uf.epaper-service.example/getarticles")
            .addHeaders("x-client-auth", SharedPreferencesUtil.getInstance(requireContext()).pianoToken)
            .addJSONObjectBody(jsonObject)
            .build()
            .getAsJSONArray(object : JSONArrayRequestListener {
                override fun onResponse(response: JSONArray?) {
                    hideDialog(loadingDialog)
                    // An empty or missing array, or a fragment that was left meanwhile, only hides
                    // the dialog and leaves the list and noData as they were.
                    if (isAdded && response != null && response.length() > 0) {
                        // Gson maps each element of the array to an ArticleDetailModel, keeping
                        // server order.
                        val list = Gson().fromJson(response.toString(), Array<ArticleDetailModel>::class.java).toList()
                        if (list.isNotEmpty()) {
                            noData.visibility = View.GONE
                            recyclerView.apply {
                                // set a LinearLayoutManager to handle Android
                                // RecyclerView behavior
                                layoutManager = LinearLayoutManager(requireContext())
                                setHasFixedSize(true)
                                // set the custom adapter to the RecyclerView
                                adapter = FavoriteArticlesAdapter(
                                    requireContext(),
                                    list,
                                    this@FavoritesFragment
                                )
                            }
                        } else {
                            noData.visibility = View.VISIBLE
                            recyclerView.apply {
                                // set a LinearLayoutManager to handle Android
                                // RecyclerView behavior
                                layoutManager = LinearLayoutManager(requireContext())
                                setHasFixedSize(true)
                                // set the custom adapter to the RecyclerView
                                adapter =
                                    FavoriteArticlesAdapter(
                                        requireContext(),
                                        emptyList(),
                                        this@FavoritesFragment
                                    )
                            }
                        }
                    }
                }

                override fun onError(anError: ANError?) {
                    hideDialog(loadingDialog)
                    if (!isAdded) return
                    noData.visibility = View.VISIBLE
                    recyclerView.apply {
                        // set a LinearLayoutManager to handle Android
                        // RecyclerView behavior
                        layoutManager = LinearLayoutManager(requireContext())
                        setHasFixedSize(true)
                        // set the custom adapter to the RecyclerView
                        adapter = FavoriteArticlesAdapter(
                            requireContext(),
                            emptyList(),
                            this@FavoritesFragment
                        )
                    }
                }
            })
    }

    override fun deleteFavorite(model: ArticleDetailModel?) {
        val jsonObject= JSONObject()
        jsonObject.put("userId",SharedPreferencesUtil.getInstance(requireContext()).uid)
        // If model is null, the value is null, and org.json's put removes the articleId key
        // instead of storing it.
        jsonObject.put("articleId",model?.articleId)
        jsonObject.put("pub","BLEP".lowercase())
        AndroidNetworking.delete("https://uf.epaper-service.example/favourites")
            .addHeaders("x-client-auth", SharedPreferencesUtil.getInstance(requireContext()).pianoToken)
            .addHeaders("Content-Type","application/json")
            .addJSONObjectBody(jsonObject)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                // Any successful response reloads the list from the first page. allIds and offset
                // are reset first because makeRequest appends.
                override fun onResponse(response: JSONObject?) {
                    if (!isAdded) return
                    allIds = JSONArray()
                    offset = 0
                    makeRequest()
                    BookmarkRepository(requireContext())
                }

                // On failure the list is left unchanged and only a toast is shown.
                override fun onError(anError: ANError?) {
                    if (!isAdded) return
                    Toast.makeText(
                        requireContext(),
                        "Something went wrong!",
                        Toast.LENGTH_LONG
                    ).show()
                }

            })
    }
}
