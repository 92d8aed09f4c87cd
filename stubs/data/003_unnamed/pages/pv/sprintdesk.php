<P><SST>0</SST>
<PBS><BD><I>BDID</I><S>100,100</S><BC>0x000000</BC>
<R><TE><I>HMA</I><S>100,12</S><L>0,0</L><BC>0x000000</BC><BCS>0x3060C0</BCS></TE></R>
</BD></PBS>
<PGD>
<ITEM><I>TTID</I><DATA><TX>Home</TX></DATA></ITEM>
<ITEM><I>HMA</I><DATA><TX>Main page</TX><UR>/mainpage.php</UR></DATA></ITEM>
</PGD>
</P>
