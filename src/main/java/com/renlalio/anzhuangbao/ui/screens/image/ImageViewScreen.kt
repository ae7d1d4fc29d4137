/*
 * Shows one image full-screen, centred on a black background, through ZoomableImage, and gives
 * that component a callback that leaves this screen by popping the navigation back stack.
 */
package com.renlalio.anzhuangbao.ui.screens.image

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController
import com.renlalio.anzhuangbao.ui.components.ZoomableImage

@Composable
fun ImageViewScreen(navController: NavController, imageUrl: String) {
    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black),
        contentAlignment = Alignment.Center
    ) {
        // When ZoomableImage invokes the second argument, this screen is popped off the back
        // stack.
        ZoomableImage(imageUrl, { navController.popBackStack() })
    }
}
