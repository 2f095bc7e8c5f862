// Stand-in for JetpackMvvm's ResultState: loading, data or error of a request.
package me.hgj.jetpackmvvm.state

sealed class ResultState<out T> {
    object Loading : ResultState<Nothing>()
    data class Success<out T>(val data: T) : ResultState<T>()
    data class Error(val msg: String) : ResultState<Nothing>()
}
