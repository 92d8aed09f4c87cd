<P><SST>0</SST>
<PBS><BD><I>BDID</I><S>100,100</S><BC>0x000000</BC>
<R><TE><I>MO0</I><S>100,12</S><L>0,0</L><BCS>0x3060C0</BCS></TE></R>
<R><TE><I>MO1</I><S>100,12</S><L>0,13</L><BCS>0x3060C0</BCS></TE></R>
<R><TE><I>MO2</I><S>100,12</S><L>0,26</L><BCS>0x3060C0</BCS></TE></R>
<R><TE><I>MO3</I><S>100,12</S><L>0,39</L><BCS>0x3060C0</BCS></TE></R>
<R><TE><I>MO4</I><S>100,12</S><L>0,52</L><BCS>0x3060C0</BCS></TE></R>
<R><TE><I>MO5</I><S>100,12</S><L>0,65</L><BCS>0x3060C0</BCS></TE></R>
</BD></PBS>
<PGD>
<ITEM><I>TTID</I><DATA><TX>More</TX></DATA></ITEM>
<ITEM><I>MO0</I><DATA><TX>Auto refresh</TX><UR>/refresh.php</UR></DATA></ITEM>
<ITEM><I>MO1</I><DATA><TX>Typed keys</TX><UR>/keys.php</UR></DATA></ITEM>
<ITEM><I>MO2</I><DATA><TX>Phone check</TX><UR>/phone.php</UR></DATA></ITEM>
<ITEM><I>MO3</I><DATA><TX>Video</TX><UR>/video.php</UR></DATA></ITEM>
<ITEM><I>MO4</I><DATA><TX>Long list</TX><UR>/list.php</UR></DATA></ITEM>
<ITEM><I>MO5</I><DATA><TX>Exit</TX><CMD>Exit</CMD></DATA></ITEM>
</PGD>
</P>
